/*
 * Lists the accounts from a LoginModel passed in the fragment arguments and, when one is tapped,
 * loads that account's app and opens its splash activity. loadData fetches the main JSON through
 * Retrofit and rejects a missing body or an expired trial. A background AsyncTask then downloads
 * the tab bar background and splash images into the preferences file path, while a horizontal
 * dialog shows progress over their combined bytes. The same task fetches intro and navigation data
 * into Intent extras, and onPostExecute starts the activity only if the liveObj extra was added.
 * sharedPrefHelper and the other helpers come from BaseFragment's onCreate.
 */
package com.miralio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.adapters.AppListAdapter;
import com.miralio.helpers.RequestHelper;
import com.miralio.models.AccountModel;
import com.miralio.models.LoginModel;
import com.miralio.models.MainModel;
import com.miralio.preview.R;
import com.miralio.util.ApiRequestManager;
import com.miralio.util.Constants;
import com.miralio.util.MiralioService;
import com.miralio.util.ProgressView;
import com.miralio.views.ItemClickSupport;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppListFragment extends BaseFragment {

    /**
     * Dialog id handled by showDialog; it is the only id that builds a dialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * Horizontal download progress dialog, separate from the spinner that each loadData call
     * creates.
     */
    private ProgressView pDialog;
    private LoginModel loginModel;
    private ApiRequestManager apiRequestManager = new ApiRequestManager();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_app_list, container, false);
        pDialog = new ProgressView(getActivity(), AlertDialog.THEME_TRADITIONAL);
        RecyclerView mAppList = (RecyclerView)view.findViewById(R.id.app_list);
        RelativeLayout mEmptyView = (RelativeLayout)view.findViewById(R.id.empty_view);
        // The arguments must hold a LoginModel under "loginModel"; without it, getData below
        // throws.
        loginModel = (LoginModel)this.getArguments().getSerializable("loginModel");

        // An empty account list shows the empty view and sets no adapter, so no row can be
        // clicked.
        if(loginModel.getData().size()!=0){
            AppListAdapter adapter = new AppListAdapter(getActivity(),loginModel.getData());
            mAppList.setAdapter(adapter);
            mAppList.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        else{
            mAppList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        ItemClickSupport.addTo(mAppList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position indexes the same list the adapter displays.
                loadData(loginModel.getData().get(position));
            }
        });
        return view;
    }

    public void loadData(final AccountModel accountModel) {
        // The indeterminate spinner is dismissed on every exit path: a rejected account name, the
        // Retrofit response, a Retrofit failure, or an exception while the call is being set up.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.connecting),
                getResources().getString(R.string.please_wait), true);
        // Always filled in a fixed order, tab bar background then splash image. An empty string is
        // added when there is no tab bar image, so the splash URL always sits at index 1.
        final List<String> fileURLs = new ArrayList<String>();
        //get username of specified app
        if (accountModel.getAccountName() != null &&
                !accountModel.getAccountName().isEmpty() && !accountModel.getAccountName().equals("0")) {
            try {
                // The target activity class is resolved by name at run time; if the lookup fails
                // it throws, and the catch below reports the error.
                Class<?> act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + ".StageSplashActivity");
                final Intent intent = new Intent(getActivity(), act);
                RequestHelper requestHelper=new RequestHelper(getActivity());
                MiralioService miralioService = requestHelper.getAPIService();
                Call<MainModel> call = miralioService.getMainJSON(accountModel.getAccountName());
                // The call runs asynchronously, and Retrofit delivers its callbacks on the Android
                // main thread, so the dialogs and toasts below can touch the UI directly.
                call.enqueue(new Callback<MainModel>() {
                    @Override
                    public void onResponse(Call<MainModel> call, Response<MainModel> response) {
                        progressDialog.dismiss();
                        final MainModel liveObj = response.body();
                        // Retrofit gives a null body for a non-success HTTP status or an empty
                        // response, and both end in the generic error toast.
                        if (liveObj == null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                        } else if (liveObj.isTrialExpired()) {
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.sorry).setMessage(getResources().getString(R.string.trial_expired))
                                    .setCancelable(false).setNeutralButton(getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        } else {
                            if (liveObj.getTabBarBackgroundImageName() != null) {
                                fileURLs.add(liveObj.getTabBarBackgroundImageName().getImageURL());
                            } else {
                                fileURLs.add("");
                            }

                            // Without a splash image nothing is downloaded and a warning dialog is
                            // shown instead.
                            if (liveObj.getSplashImage() != null) {

                                fileURLs.add(liveObj.getSplashImage().getImageURL());
                                // Runs on THREAD_POOL_EXECUTOR rather than the default serial
                                // executor, with the tab bar URL and splash URL as the two inputs.
                                new AsyncTask<String, String, String>() {
                                    /**
                                     * Before starting background thread Show Progress Bar Dialog
                                     **/
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // onPreExecute already runs on the UI thread, so this
                                        // block runs at once. The progress is reset on both sides
                                        // of showDialog so the bar starts at 0.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                pDialog.getProgressDialog().setProgress(0);
                                                showDialog(progress_bar_type);
                                                pDialog.getProgressDialog().setProgress(0);

                                            }
                                        });
                                    }

                                    /**
                                     * Downloading file in background thread
                                     **/
                                    @Override
                                    protected String doInBackground(String... f_url) {
                                        int count;
                                        int lengthOfFile = 0;
                                        try {
                                            // Two passes: the first adds up the Content-Length of
                                            // every URL, and the second downloads, so one
                                            // percentage covers both files together.
                                            long total = 0;
                                            for (String af_url : f_url) {
                                                // Skips the empty entry and the literal text "null".
                                                if (!af_url.isEmpty() && !af_url.equals("null")) {

                                                    // Only the last path segment is URL-encoded and put
                                                    // back. For example, .../img/my splash.png becomes
                                                    // .../img/my+splash.png. replace() swaps every
                                                    // occurrence of that segment's text in the URL.
                                                    String[] parts = af_url.split("/");
                                                    int position = parts.length - 1;
                                                    String encoded = URLEncoder.encode(parts[position], "UTF-8");
                                                    URL url = new URL(af_url.replace(parts[position], encoded));
                                                    URLConnection connection = url.openConnection();
                                                    connection.connect();
                                                    // getting file length
                                                    lengthOfFile += Math.max(connection.getContentLength(), 0);
                                                }
                                            }

                                            for (String af_url : f_url) {
                                                if (!af_url.isEmpty() && !af_url.equals("null")) {

                                                    String[] parts = af_url.split("/");
                                                    int position = parts.length - 1;
                                                    String fileName = parts[position];
                                                    String encodedFileName = URLEncoder.encode(fileName, "UTF-8");

                                                    URL url = new URL(af_url.replace(fileName, encodedFileName));

                                                    // input stream to read file - with 8k buffer
                                                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                                                    // Output stream to write file
                                                    OutputStream output = new FileOutputStream(Constants.Miralio_Preferences_FilePath + "/" + fileName);

                                                    byte data[] = new byte[1024];
                                                    while ((count = input.read(data)) != -1) {
                                                        total += count;
                                                        // publishing the progress....
                                                        // After this onProgressUpdate will be called
                                                        if (lengthOfFile > 0) {
                                                            // Percentage of bytes over both files: 150 KB read
                                                            // of a 600 KB total publishes 25. total is a long,
                                                            // so total * 100 does not overflow int. Nothing is
                                                            // published when no length was reported.
                                                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                                                        }

                                                        // writing data to file
                                                        output.write(data, 0, count);
                                                    }

                                                    // flushing output
                                                    output.flush();

                                                    // closing streams
                                                    output.close();
                                                    input.close();
                                                }
                                            }
                                            // The extras are added only after both downloads
                                            // finish. Any exception skips them, which is how
                                            // onPostExecute knows not to start the activity. The
                                            // intro and navigation fetches run here, on the
                                            // background thread.
                                            intent.putExtra("liveObj", liveObj);
                                            intent.putExtra("introObj", apiRequestManager.getIntroJSON(accountModel.getAccountName(),getActivity()));
                                            intent.putExtra("navObj", apiRequestManager.getNavigationJSON(accountModel.getAccountName(),getActivity()));

                                        } catch (final Exception e) {
                                            // doInBackground runs off the UI thread, so the toast
                                            // is posted to it.
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(getActivity(), getString(R.string.common_error), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onProgressUpdate(String... progress) {
                                        // Runs on the UI thread with the percentage string
                                        // published above.
                                        pDialog.getProgressDialog().setProgress(Integer.parseInt(progress[0]));
                                    }
                                    @Override
                                    protected void onPostExecute(String file_url) {
                                        // The liveObj extra exists only if the whole try block
                                        // finished; the account name is saved as the username
                                        // before the activity starts.
                                        if (intent.hasExtra("liveObj")) {
                                            sharedPrefHelper.setUsername(accountModel.getAccountName());
                                            startActivity(intent);
                                        }
                                        // The dialog is closed and reset whether or not the
                                        // download succeeded, ready for the next tap.
                                        pDialog.dismiss();
                                        pDialog.getProgressDialog().setProgress(0);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileURLs.get(0), fileURLs.get(1));
                            } else {
                                // A missing splash image stops the flow with a warning dialog
                                // whose OK button only closes it.
                                new AlertDialog.Builder(getActivity()).setTitle(io.huq.sourcekit.R.string.app_name).setMessage(getResources().getString(R.string.empty_splash_warning)).setCancelable(false)
                                        .setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).setIcon(R.drawable.icon).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<MainModel> call, Throwable t) {
                        // Covers network errors and failures to convert the response.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                    // Reached when the class lookup or building the call throws before any request
                    // is queued.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        } else {
            progressDialog.dismiss();
        }
    }
    /**
     * Sets pDialog up as a non-cancelable, determinate 0 to 100 horizontal bar.
     * setProgressNumberFormat(null) hides the current/max count, leaving only the percentage. Any
     * id other than progress_bar_type returns null without showing anything.
     */
    private Dialog showDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog.getProgressDialog().setMessage(getResources().getString(R.string.app_download));
                pDialog.getProgressDialog().setIndeterminate(false);
                pDialog.getProgressDialog().setMax(100);
                pDialog.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.getProgressDialog().setCancelable(false);
                pDialog.getProgressDialog().setProgress(0);
                pDialog.getProgressDialog().setProgressNumberFormat(null);
                pDialog.show();
                return pDialog.getProgressDialog();
            default:
                return null;
        }
    }

}
