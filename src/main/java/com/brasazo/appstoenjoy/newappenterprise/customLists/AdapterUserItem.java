/*
 * Shows each UserItem as a row holding its user name and nick. Both are read by position from the
 * same list handed to the ArrayAdapter superclass, and getView inflates item_select_user anew for
 * each call.
 */
package com.brasazo.appstoenjoy.newappenterprise.customLists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brasazo.appstoenjoy.newappenterprise.R;

import java.util.ArrayList;

public class AdapterUserItem extends ArrayAdapter<UserItem>{

    Context myContext;
    ArrayList<UserItem> newList;
    LayoutInflater inflater;

    public AdapterUserItem(Context myContext, int resource,
                           ArrayList<UserItem> newList) {
        super(myContext, resource, newList);
        this.myContext = myContext;
        this.newList = newList;
        inflater = LayoutInflater.from(myContext);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        view = inflater.inflate( R.layout.item_select_user, null);

        TextView user = view.findViewById(R.id.nameItemSelectUser);
        TextView nick = view.findViewById(R.id.nickItemSelectUser);
        // Rows read the constructor's list directly, at the position the list view asks for, so
        // the superclass and this method see the same items.
        user.setText(newList.get(i).getUserName());
        nick.setText(newList.get(i).getNick());
        return view;
    }
}
