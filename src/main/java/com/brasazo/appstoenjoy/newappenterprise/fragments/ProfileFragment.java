/*
 * Shows the signed-in user's profile header above a three-page pager of posts, pending tasks and
 * completed tasks, with a tappable menu item, a selection indicator and a count label for each
 * page. onCreateView inflates the layout and calls loadFragments, which creates the three child
 * fragments and wires the pager. onActivityCreated then observes the global user and selected
 * workspace, and each emission goes through checkPreviousSpace, which pushes the user id and
 * workspace into the child fragments through updateData. This only happens after
 * setUserVisible(true) and only when the workspace differs from the last one pushed. The page
 * counts are set from outside through updateMenuNumbers.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.SettingsActivity;
import com.brasazo.appstoenjoy.newappenterprise.customLists.MyPageAdapter;
import com.brasazo.appstoenjoy.newappenterprise.customLists.ProfileViewPager;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments.CompleteTasksFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments.PendingTasksFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments.PostsMenuProfile;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {


    private ImageButton helpButton;

    private ConstraintLayout menuItem1, menuItem2, menuItem3;
    private ImageView indicatorItem1, indicatorItem2, indicatorItem3;
    private TextView menuCount1, menuCount2, menuCount3;
    private ArrayList<Fragment> fragments;
    private ProfileViewPager viewPager;
    private MyPageAdapter adapter;
    private PostsMenuProfile postsMenuProfileFragment;
    private PendingTasksFragment pendingTaskFragment;
    private CompleteTasksFragment completeTasksFragment;
    /**
     * Gate for workspace refreshes, changed only through setUserVisible. While it is false,
     * checkPreviousSpace does nothing and previousSpaceId stays put, so a workspace change is
     * applied on the first observer emission after it becomes true.
     */
    private boolean userVisible;
    private TextView userName;
    /**
     * Last workspace id pushed to the child fragments. It starts at 0, so a selected workspace id
     * of 0 is treated as already loaded and never triggers updateData.
     */
    private int previousSpaceId;

    private UserEntity user;
    private Integer selectedWorkspaceId;




    public ProfileFragment() {
        userVisible = false;
        fragments = new ArrayList<>();
        previousSpaceId = 0;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ImageButton settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(v-> {
            toSettingsActivity();
        });

        userName = (TextView) view.findViewById(R.id.userName);

        // The account email is a placeholder; the Globals.user observer replaces it with the user
        // name once a user is emitted.
        userName.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());



        // Must run before the observers in onActivityCreated fire, because updateData calls
        // methods on the child fragment fields that this sets.
        loadFragments(view);



        return  view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing this as the lifecycle owner ties both observers to the fragment, so their
        // callbacks stop when it is destroyed. Either emission may arrive first, so both call
        // checkPreviousSpace, which waits until user and workspace are both known.
        Globals.user.observe(this, user -> {
            if (user != null) {
                this.user = user;
                userName.setText(user.getUserName());

                checkPreviousSpace();
            }
        });
        Globals.selectedWorkspaceId.observe(this, workspaceId -> {
            if (workspaceId != null) {
                this.selectedWorkspaceId = workspaceId;
                checkPreviousSpace();
            }
        });
    }

    public void checkPreviousSpace() {
        // selectedWorkspaceId is unboxed for the comparison with the int field. For example, with
        // previousSpaceId 0 and workspace 5, the id 5 is recorded and a refresh is posted; another
        // emission of 5 is then ignored.
        if (user != null && selectedWorkspaceId != null && userVisible && selectedWorkspaceId != previousSpaceId) {
            previousSpaceId = selectedWorkspaceId;
            // The refresh is posted to the current thread's looper 100 ms later instead of running
            // inside the observer callback. previousSpaceId is updated right away, so repeated
            // emissions during the delay do not queue a second refresh.
            new Handler().postDelayed( () -> updateData() , 100);
        }
    }

    /**
     * Sends the same user id and workspace to all three pages; only the pending tasks page also
     * gets the user name.
     */
    private void updateData() {
        postsMenuProfileFragment.changeWorkspace(user.getUserId(), selectedWorkspaceId);
        pendingTaskFragment.changeWorkspace(user.getUserId(), selectedWorkspaceId, user.getUserName());
        completeTasksFragment.changeWorkspace(user.getUserId(), selectedWorkspaceId);

    }

    public void setUserVisible(boolean isVisible) {
        userVisible = isVisible;
    }


    /**
     * Uses the same argument order as updateMenuNumbers: the count first, then the 1-based menu
     * number.
     */
    public interface OnMenuNumberChangeListener {
        void onMenuChange(int number, int menuNumber);
    }


    private void toSettingsActivity() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);

        if (user != null) {
            intent.putExtra("userId", user.getUserId());
        }


        // The request is started on the hosting activity, so code 150 comes back to the activity's
        // onActivityResult, not to this fragment. The userId extra is only present once a user has
        // been loaded.
        getActivity().startActivityForResult(intent, 150);

    }


    /**
     * Each call builds new child fragments and clears the list first, so the adapter always gets
     * exactly three pages. Pager positions 0, 1 and 2 map to menuItem1, menuItem2 and menuItem3.
     */
    public void loadFragments(View view) {

        helpButton = (ImageButton) view.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(e -> toHelpCenter());

        menuItem1 = (ConstraintLayout) view.findViewById(R.id.menuItem1);
        menuItem1.setOnClickListener(v -> {
            viewPager.setCurrentItem(0, true);
        });

        menuItem2 = (ConstraintLayout) view.findViewById(R.id.menuItem2);
        menuItem2.setOnClickListener(v -> {
            viewPager.setCurrentItem(1, true);
        });

        menuItem3 = (ConstraintLayout) view.findViewById(R.id.menuItem3);
        menuItem3.setOnClickListener(v -> {
            viewPager.setCurrentItem(2, true);
        });

        indicatorItem1 = (ImageView) view.findViewById(R.id.indicatorItem1);
        indicatorItem2 = (ImageView) view.findViewById(R.id.indicatorItem2);
        indicatorItem3 = (ImageView) view.findViewById(R.id.indicatorItem3);

        menuCount1 = (TextView) view.findViewById(R.id.menuCount1);
        menuCount2 = (TextView) view.findViewById(R.id.menuCount2);
        menuCount3 = (TextView) view.findViewById(R.id.menuCount3);




        viewPager = (ProfileViewPager) view.findViewById(R.id.viewPager);

        postsMenuProfileFragment = PostsMenuProfile.newInstance();
        pendingTaskFragment = PendingTasksFragment.newInstance();
        completeTasksFragment = CompleteTasksFragment.newInstance();
        fragments.clear();
        fragments.add(postsMenuProfileFragment);
        fragments.add(pendingTaskFragment);
        fragments.add(completeTasksFragment);

        // The adapter is given the activity's fragment manager, not this fragment's child manager.
        adapter = new MyPageAdapter(getActivity().getSupportFragmentManager(), fragments);

        // With three pages, a limit of 2 keeps both of the other pages alive whichever page is
        // showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one indicator is made visible, matching the selected page; positions
                // outside 0 to 2 leave the indicators unchanged.
                switch (position){
                    case 0:
                        indicatorItem1.setVisibility(View.VISIBLE);
                        indicatorItem2.setVisibility(View.INVISIBLE);
                        indicatorItem3.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        indicatorItem1.setVisibility(View.INVISIBLE);
                        indicatorItem2.setVisibility(View.VISIBLE);
                        indicatorItem3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        indicatorItem1.setVisibility(View.INVISIBLE);
                        indicatorItem2.setVisibility(View.INVISIBLE);
                        indicatorItem3.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }




    private void toHelpCenter() {
        Uri uri = Uri.parse("https://helpcenter.example/centro-de-ayuda/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * menuNumber is 1-based, unlike pager positions. For example, (4, 2) sets menuCount2 to "4";
     * any other menuNumber is ignored. Needs the view built by loadFragments, because the count
     * labels are null until then.
     */
    public void updateMenuNumbers(int number, int menuNumber) {

        switch (menuNumber){
            case 1:
                menuCount1.setText(String.valueOf(number));
                break;
            case 2:
                menuCount2.setText(String.valueOf(number));
                break;
            case 3:
                menuCount3.setText(String.valueOf(number));
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
