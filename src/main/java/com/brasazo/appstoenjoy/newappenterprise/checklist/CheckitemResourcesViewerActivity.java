/*
 * Shows a checklist item's name and optional text. When the item is flagged as having resources,
 * it fetches the resource list from the REST API using a Firebase ID token. It then downloads each
 * resource not already recorded in Globals.downloadedPaths from an Azure blob container named by
 * the "uuid" extra, and builds a swipeable pager of photo and video fragments. The download tasks
 * run in parallel, sharing filePaths and a CountDownLatch; a waiter task blocks on the latch and
 * builds the pager once every download task has counted down. Tapping a photo or the video
 * full-screen control opens Preview at the current page, and the page it returns is restored.
 */
package com.brasazo.appstoenjoy.newappenterprise.checklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.customLists.MyPageAdapter;
import com.brasazo.appstoenjoy.newappenterprise.fragments.PhotoFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.VideoFragment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemResource;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.restapi.EndpointApi;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.rd.PageIndicatorView;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckitemResourcesViewerActivity extends AppCompatActivity implements PhotoFragment.OnTouchPhotoListener, VideoFragment.onVideoFullScreenTouchedListener {

    private TextView checkitemNameTextView;
    private TextView checkitemTextTextView;
    private CardView photosCardView;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicartor;
    private RotateLoading loading;

    private ImageButton backButton;

    private ApiAdapter apiAdapter;
    private EndpointApi endpointApi;

    private CheckitemBody checkitem;
    private String uuid;

    /**
     * Local file paths in the order the download tasks reach the add, which with parallel tasks
     * need not match the resource list order; each path is added before the cache check or
     * download is attempted.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkitem_resources_viewer);

        apiAdapter = new ApiAdapter();
        endpointApi = ApiAdapter.establecerConexionRestApi();

        getReferences();
        setListeners();

        // The "checkitem" extra is used without a null check below, so callers must supply it;
        // "uuid" later names the Azure blob container.
        checkitem = (CheckitemBody) getIntent().getSerializableExtra("checkitem");
        uuid = getIntent().getStringExtra("uuid");

        checkitemNameTextView.setText(checkitem.getName());
        // The text is shown only when it is non-null and neither empty nor a single space; other
        // blank strings such as two spaces are still displayed.
        if(checkitem.getText() != null){
            if(!checkitem.getText().equals("") && !checkitem.getText().equals(" ")){
                checkitemTextTextView.setText(checkitem.getText());
            }else{
                checkitemTextTextView.setVisibility(View.GONE);
            }
        }else{
            checkitemTextTextView.setVisibility(View.GONE);
        }

        // getResources() acts as a flag: only the value 1 triggers the network fetch, and any
        // other value hides the photo card without a request.
        if(checkitem.getResources() == 1){
            getCheckitemResources();
        }else{
            photosCardView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored "previousLanguage" locale must be applied before super.attachBaseContext so
        // that every resource lookup in this activity uses it; a null value keeps the system
        // locale.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("previousLanguage", null);
        if(language != null){
            Locale locale = new Locale(language);
            Context context = LanguageUtils.changeLanguage(newBase, locale);
            super.attachBaseContext(context);
        }else {
            super.attachBaseContext(newBase);
        }
    }


    /**
     * Both touch callbacks pass the full path list and the current page to Preview under request
     * code 50, which onActivityResult matches.
     */
    @Override
    public void onTouchPhoto() {
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("filePaths", filePaths);
        intent.putExtra("currentPosition", viewPager.getCurrentItem());
        startActivityForResult(intent, 50);
    }

    @Override
    public void onVideoFullScreenTouched() {
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("filePaths", filePaths);
        intent.putExtra("currentPosition", viewPager.getCurrentItem());
        startActivityForResult(intent, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 50 moves the pager, falling back to page 0 if the extra is
        // absent; every other result is passed to super.
        if (requestCode==50 && resultCode == RESULT_OK){
            int currentPosition = data.getIntExtra("currentPosition", 0);
            viewPager.setCurrentItem(currentPosition);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskCheckitemResources extends AsyncTask<Void,Void,String> {

        private CloudBlobContainer container;
        private CountDownLatch count;
        private String resourceUuid;

        private AsyncTaskCheckitemResources(CloudBlobContainer container, String resourceUuid, CountDownLatch count){
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.count = count;
        }

        @Override
        protected String doInBackground(Void... voids){
            File myDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!myDir.exists()){
                // mkdir creates only the final "downloads" folder, inside the app's external files
                // directory.
                myDir.mkdir();
            }

            String fileName = getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            // several downloads run in parallel on the thread pool
            synchronized (filePaths) {
                filePaths.add(fileName);
            }

            // Globals.downloadedPaths works as a process-wide cache, so a file saved by an earlier
            // successful download is reused without contacting Azure.
            if (Globals.downloadedPaths.contains(fileName)) {
                return fileName;
            } else {
                // The whole blob is buffered in memory and then written to the file; any exception
                // returns null, and the path already added to filePaths stays in the list.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                CloudBlockBlob blob;
                try {
                    blob = container.getBlockBlobReference(resourceUuid);// resource name
                    // Fetching the attributes first means that a missing blob throws here and
                    // takes the null branch.
                    blob.downloadAttributes();

                    blob.download(outputStream);

                    FileOutputStream fileOutputStream = new FileOutputStream(fileName);

                    outputStream.writeTo(fileOutputStream);

                    fileOutputStream.close();

                    outputStream.close();

                    return fileName;

                } catch (Exception e){
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result){
            if(result!=null) {
                // The contains check keeps each path only once in the cache, even if two tasks for
                // the same resource finish.
                if(!Globals.downloadedPaths.contains(result)){
                    Globals.downloadedPaths.add(result);
                }
            }
            count.countDown();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskWaiter extends AsyncTask<Void,Void,Void>{

        private CountDownLatch count;

        private AsyncTaskWaiter(CountDownLatch count){
            this.count = count;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                count.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadResources();
        }
    }

    private void downloadCheckitemResources(List<CheckitemResource> checkitemResources){
        try {
            // The latch is sized to the resource count: with three resources, three countDown
            // calls release the waiter. An empty list gives a count of 0, so the waiter returns at
            // once and an empty pager is built.
            CountDownLatch count = new CountDownLatch(checkitemResources.size());

            CloudStorageAccount storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            CloudBlobContainer container = blobClient.getContainerReference(uuid);
            // The waiter starts before the downloads and must use THREAD_POOL_EXECUTOR. On
            // AsyncTask's default serial executor it would occupy the only slot while awaiting,
            // and the download tasks queued behind it would never run.
            new AsyncTaskWaiter(count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            for(CheckitemResource resource : checkitemResources) {
                new AsyncTaskCheckitemResources(container, resource.getResourceUuid(), count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){
            Log.d("AzureError", e.getMessage());
            showLoadError();
        }
    }

    private void getCheckitemResources(){
        // Passing true forces a fresh ID token. A token failure, a failed call or a null body all
        // end in showLoadError.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(tokenTask -> {
            if(tokenTask.isSuccessful()){

                String token = tokenTask.getResult().getToken();

                endpointApi.getCheckitemResources(token, checkitem.getId()).enqueue(new Callback<List<CheckitemResource>>() {
                    @Override
                    public void onResponse(Call<List<CheckitemResource>> call, Response<List<CheckitemResource>> response) {
                        // Retrofit leaves the body null for non-successful HTTP responses, so
                        // those are handled as load errors too.
                        if(response.body()!=null) {
                            downloadCheckitemResources(response.body());
                        }else{
                            showLoadError();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CheckitemResource>> call, Throwable t) {
                        showLoadError();
                    }
                });
            }else{
                showLoadError();
            }
        });
    }

    /**
     * Stops the spinner started in getReferences, hides the whole resource card and shows the
     * global error toast.
     */
    private void showLoadError(){
        loading.stop();
        photosCardView.setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
    }

    private void loadResources() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();

        for (String filePath : filePaths) {

            // Takes the text from the last dot in the full path, or the whole path when there is
            // no dot. For example, "…/downloads/abc.mp4" yields ".mp4" and becomes a video, while
            // "…/downloads/abc" yields the whole path and becomes a photo. The comparison is
            // case-sensitive, so ".MP4" is shown as a photo.
            String extension = filePath.substring(Math.max(filePath.lastIndexOf("."), 0));

            if (extension.equals(".mp4")) {
                fragmentList.add(VideoFragment.newInstance(filePath, false));
            } else {
                fragmentList.add(PhotoFragment.newInstance(filePath, false));
            }
        }

        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        // Keeping every page alive offscreen means no fragment is recreated while swiping.
        // Fragments follow filePaths order, so the positions exchanged with Preview line up with
        // the pages.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(pageAdapter);

        // The indicator becomes visible only once the pager has its adapter.
        pageIndicartor.setVisibility(View.VISIBLE);

        loading.stop();
        photosCardView.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private void getReferences(){
        backButton = findViewById(R.id.backButton);

        checkitemNameTextView = findViewById(R.id.checkitemNameTextView);
        checkitemTextTextView = findViewById(R.id.checkitemTextTextView);
        photosCardView = findViewById(R.id.photosCardView);
        viewPager = findViewById(R.id.viewPager);
        pageIndicartor = findViewById(R.id.pageIndicartor);
        loading = findViewById(R.id.loading);
        // The spinner runs from here until loadResources or showLoadError stops it.
        loading.start();
    }

    private void setListeners(){
        backButton.setOnClickListener(view -> {
            goBack();
        });
    }

    private void goBack(){
        finish();
    }
}
