/*
 * Lets the user search route information by typing a route name and picking a bus type from a
 * spinner, then requests the result from the server. The spinner position stored by the listener
 * indexes a parallel table of company index values, which getDetail puts in the query string with
 * the encoded keyword and the current language. Each request first cancels any pending one through
 * killGetRouteInfoAsyncTask, so getRouteInfoAsyncTask holds at most one download. updateFromAsync
 * takes a finished response, closes the progress dialog and shows a connection error toast on an
 * empty response, and ignores everything once onDestroy has set the destroying flag.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ShowDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RouteInfoBusSearchActivity extends Activity
{
	private final static String TAG = RouteInfoBusSearchActivity.class
			.getSimpleName();

	public Handler handler = new Handler();

	public ShowDialog showDialog;

	/**
	 * Labels and server values are parallel arrays of 11 entries: spinner position p shows
	 * routeInfoSearchBusTypeText[p] and sends routeInfoSearchBusTypeIndex[p].
	 */
	String[] routeInfoSearchBusTypeText = new String[11];
	int[] routeInfoSearchBusTypeIndex = new int[11];
	/**
	 * Spinner position last selected; it stays 0, the first entry, until the listener fires.
	 */
	int routeInfoSearchSelectBusType = 0;

	EditText routeInfoSearchKeyword;

	/**
	 * Service type passed to HttpAsync and checked again in updateFromAsync to route the response.
	 */
	final int GET_ROUTE_INFO = 0;

	public HttpAsync getRouteInfoAsyncTask = null;

	/**
	 * Set in onDestroy so that responses arriving later do not touch the dialog of a finished
	 * activity.
	 */
	boolean destroying = false;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// company index sent to the server for each spinner position
		routeInfoSearchBusTypeIndex[0] = 0;
		routeInfoSearchBusTypeIndex[1] = -1;
		routeInfoSearchBusTypeIndex[2] = 10;
		routeInfoSearchBusTypeIndex[3] = 17;
		routeInfoSearchBusTypeIndex[4] = 12;
		routeInfoSearchBusTypeIndex[5] = 16;
		routeInfoSearchBusTypeIndex[6] = 13;
		routeInfoSearchBusTypeIndex[7] = 15;
		routeInfoSearchBusTypeIndex[8] = 14;
		routeInfoSearchBusTypeIndex[9] = 11;
		routeInfoSearchBusTypeIndex[10] = 20;

		Main.setScreenOrientation(this, getRequestedOrientation());

		showDialog = new ShowDialog(this, TAG);

		setContentView(R.layout.route_info_bus_search);
		// The resource array must hold at least 11 strings, because the list below reads indexes 0
		// to 10.
		routeInfoSearchBusTypeText = getResources().getStringArray(R.array.route_info_bus_types);
		routeInfoSearchKeyword = (EditText) findViewById(R.id.route_info_bus_search_keyword);

		final Spinner typeSpinner = (Spinner) findViewById(R.id.route_info_bus_search_type_spinner);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		list.add(routeInfoSearchBusTypeText[0]);
		list.add(routeInfoSearchBusTypeText[1]);
		list.add(routeInfoSearchBusTypeText[2]);
		list.add(routeInfoSearchBusTypeText[3]);
		list.add(routeInfoSearchBusTypeText[4]);
		list.add(routeInfoSearchBusTypeText[5]);
		list.add(routeInfoSearchBusTypeText[6]);
		list.add(routeInfoSearchBusTypeText[7]);
		list.add(routeInfoSearchBusTypeText[8]);
		list.add(routeInfoSearchBusTypeText[9]);
		list.add(routeInfoSearchBusTypeText[10]);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner

		typeSpinner.setAdapter(dataAdapter);

		// Spinner item selection Listener
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id)
			{

				// Only the position is stored; getDetail maps it to a company index when it builds
				// the request.
				routeInfoSearchSelectBusType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		final Button submitBtn = (Button) findViewById(R.id.route_info_bus_search_submit);
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showDialog.showProgressDialog("",
						getString(R.string.general_loading), false);
				getDetail(true);
			}
		});
	}

	public void getDetail(boolean showProgress)
	{
		// Stays empty if encoding fails, so the request then goes out with an empty route_name.
		String urlContent = "";
		try
		{
			urlContent = URLEncoder.encode(routeInfoSearchKeyword.getText()
					.toString().replace(" ", "%20"), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Example: spinner position 2 gives company_index=10 in the query.
		final String urlString = Main.Companion.getHkeServerUrl() + "getrouteinfo.php?"
				+ "route_name=" + urlContent + "&company_index="
				+ routeInfoSearchBusTypeIndex[routeInfoSearchSelectBusType]
				+ "&lang=" + Main.lang;

		if (showProgress)
		{
			showDialog.showProgressDialog("",
					getString(R.string.general_loading), true);
		}
		// Cancelling before assigning keeps a single outstanding request, so a quick second tap
		// replaces the first rather than racing it.
		killGetRouteInfoAsyncTask();

		// start download
		getRouteInfoAsyncTask = new HttpAsync(
				RouteInfoBusSearchActivity.this, "route_info.xml",
				GET_ROUTE_INFO, null, "get", true, "",
				TAG);
		getRouteInfoAsyncTask.execute(new String[]
		{ urlString });
	}

	/**
	 * Cancels with interruption allowed and clears the reference; does nothing when no task is
	 * held.
	 */
	public void killGetRouteInfoAsyncTask()
	{
		if (getRouteInfoAsyncTask != null)
		{
			getRouteInfoAsyncTask.cancel(true);
			getRouteInfoAsyncTask = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		destroying = true;
		// Cancels before super.onDestroy so the pending download stops along with the activity.
		killGetRouteInfoAsyncTask();
		super.onDestroy();
	}

	public void updateFromAsync(int serviceType, String response,
			String asyncTag, Object result, String tag)
	{
		if (destroying == true)
			return;

		if (serviceType == GET_ROUTE_INFO)
		{
			showDialog.closeProgressDialog();
			// An empty response is treated as a connection failure; the toast uses the application
			// context.
			if (response.equals(""))
			{
				showDialog.closeProgressDialog();
				Common.showToast(
						RouteInfoBusSearchActivity.this.getApplicationContext(),
						getString(R.string.general_connection_error),
						Toast.LENGTH_SHORT);
			} else if (response.indexOf("ERROR:") == -1)
			{
				showDialog.closeProgressDialog();

			}
		}
	}

}
