package at.ese.physiotherm.support.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import at.ese.physiotherm.support.start.StartFragment;
import at.ese.physiotherm.support.storing.CustomFileManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropBoxHandler {

	final static private String APP_KEY = "YOUR_APP_KEY";
	final static private String APP_SECRET = "YOUR_APP_SECRET";
	final static private String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";

	private TechnicalSupportFragment supportFragment;
	private StartFragment startFragment;

	private Context context;
	private ServicePresenter presenter;

	DbxClientV2 dbxClient;


	public DropBoxHandler(TechnicalSupportFragment supportFragment, ServicePresenter presenter){

		this.supportFragment = supportFragment;
		this.context = supportFragment.getContext();

		this.presenter = presenter;

		// Create Dropbox client
		DbxRequestConfig config = DbxRequestConfig.newBuilder("physiotherm-support")
				.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
				.build();
		// The client is built once per handler with the fixed access token; every request in
		// downloadFiles uses it.
		dbxClient = new DbxClientV2(config, ACCESS_TOKEN);
	}

	public DropBoxHandler(StartFragment startFragment, ServicePresenter presenter){

		this.startFragment = startFragment;
		this.context = startFragment.getContext();

		this.presenter = presenter;

		// Create Dropbox client
		DbxRequestConfig config = DbxRequestConfig.newBuilder("physiotherm-support")
				.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
				.build();
		dbxClient = new DbxClientV2(config, ACCESS_TOKEN);
		supportFragment = null;//NPE-Control
	}

	public void downloadFiles(){

		AsyncTask<String, String, String> asyncResult = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				boolean hasError = false;
				FullAccount account = null;  // To test if connection is still active
				ListFolderResult result = null;

				try {
					account = dbxClient.users().getCurrentAccount();
				} catch (DbxException e) {
					e.printStackTrace();
				}

				// A failed account lookup means no connection; returning before any deletion
				// leaves local files untouched.
				if(account == null){
					System.out.println(">>> CONNECTION ERROR<<<");
					return "dl_fail";
				}else{
					System.out.println(account.getName().getDisplayName());
				}

				try {
					result = dbxClient.files().listFolder("");
				} catch (DbxException e) {
					e.printStackTrace();
					hasError = true;
				}

				// DELETE ALL NECESSARY ONLY WHEN NO ERROR
				CustomFileManager manager = new CustomFileManager(context);

				// The local CabineDefaults folder is cleared only when the first listing
				// succeeded, so a failed listing keeps the old files.
				if(!hasError){
					manager.deleteAll("CabineDefaults");
				}

				if (result == null) {
					return "dl_fail";
				}

				// Pages through the root folder listing; each page's entries are written out
				// before asking for the next cursor, and the loop ends only when the listing
				// reports no more entries or a continuation fails.
				while (true) {
					for (Metadata metadata : result.getEntries()) {
						System.out.println(metadata.getPathLower());

						// Target is <external
						// storage>/Android/data/<package>/CabineDefaults/<entry name>, so entries
						// with the same name overwrite each other.
						File file = new File(Environment.getExternalStorageDirectory() + ANDROID_STORAGE_PATH + context.getPackageName() + File.separator + "CabineDefaults", metadata.getName());
						System.out.println("WRITING FILE AS: >" + metadata.getName() + "<");

						FileOutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							hasError = true;
						}
						// A file that cannot be opened for writing is skipped; the rest of the
						// folder still downloads and the result becomes "dl_fail".
						if (outputStream == null) {
							continue;
						}
						try {

							dbxClient.files().download(metadata.getPathLower()).download(outputStream);

						} catch (DbxException e) {
							e.printStackTrace();
							hasError = true;
						} catch (IOException e) {
							e.printStackTrace();
							hasError = true;
						}
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							hasError = true;
						}
					}
					if (!result.getHasMore()) {
						break;
					}

					// If the continuation call fails, the download ends there as "dl_fail".
					try {
						result = dbxClient.files().listFolderContinue(result.getCursor());
					} catch (DbxException e) {
						e.printStackTrace();
						hasError = true;
						break;
					}
				}

				if (hasError)
					return "dl_fail";
				else
					return "dl_ok";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Exactly one of supportFragment and startFragment is set, depending on the
				// constructor used; the StartFragment constructor sets supportFragment to null so
				// this branch picks startFragment.
				if(supportFragment!= null )
					supportFragment.downloadFinishedDialog(result);
				else
					startFragment.downloadFinishedDialog(result);

				// The spinner is reloaded after every download, even a failed one.
				if (presenter != null)
					presenter.updateSpinner();
				if(supportFragment!= null ){
					supportFragment.doDropBox = false;
					supportFragment.onProgress(false);
				}else{
					startFragment.doDropBox = false;
					startFragment.onProgress(false);
				}
			}
		};
		// The arguments are not read by doInBackground.
		asyncResult.execute("a","b","c","d");
	}


	/* Path of the app's own data directory below the external storage root : /Android/data/<PACKAGE_NAME>/
    * */
	public final static String ANDROID_STORAGE_PATH = File.separator + "Android"+File.separator+"data"+File.separator;



}
