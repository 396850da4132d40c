package com.galbefen.elderly.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.HttpAsync3.HttpResponseHandler;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.activity.WebViewActivity;
import com.galbefen.dao.OblaLioContent;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_OblaLioAdapter;

/**
 * The elderly traffic news page (main menu "news"), written from its callers (MainMenuView,
 * MainActivity.viewBack, SimpleTextView): updateView builds the page, updateListView loads the news
 * from the legacy server (getTrafficNews.php: records "type||cat||title||date||link" ending in
 * "|*|") into E_OblaLioAdapter, a tap on a news item opens its link, the data source button opens
 * SimpleTextView("OblaLioView"). vv is the page's video view, which viewBack stops and resumes.
 */
public class OblaLioView {
	MainActivity context;
	LinearLayout mainLayout;
	LinearLayout downArrow;
	public VideoView vv;
	public ListView mainListView;
	public E_OblaLioAdapter oblaLioAdapter;
	public OblaLioContent[] contents;

	public OblaLioView(MainActivity context) {
		this.context = context;
	}

	public void updateView() {
		Common.setLocale(context);
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_oblalio, null);

		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);

		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_oblalio_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.traffic_data_news), true);

		vv = (VideoView) mainLayout.findViewById(R.id.e_oblalio_video);

		mainListView = (ListView) mainLayout.findViewById(R.id.e_oblalio_listview);
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		mainListView.setDividerHeight((int) (Common.screenAdjust * 2));
		oblaLioAdapter = new E_OblaLioAdapter(context, contents);
		mainListView.setAdapter(oblaLioAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OblaLioContent item = contents[position];
				if (item.getType() == 0 && item.canOpen && !item.getLink().equals("")) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", item.getLink());
					intent.putExtra("title", context.getString(R.string.traffic_data_news));
					context.startActivity(intent);
				}
			}
		});

		Button sourceBtn = (Button) mainLayout.findViewById(R.id.e_oblalio_source_btn);
		sourceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (context.simpleTextView == null)
					context.simpleTextView = new SimpleTextView(context);
				context.simpleTextView.updateView("OblaLioView", context.getString(R.string.e_oblalio_source));
				vv.pause();
				context.setMainContent(context.simpleTextView.getView(), "SimpleTextView");
			}
		});
	}

	/** Loads the news into the list (the list keeps what it shows until the answer comes). */
	public void updateListView() {
		HttpAsync3 task = new HttpAsync3(HttpAsync3.getHandler, "");
		task.setHttpResponseHandler(new HttpResponseHandler() {
			@Override
			public void response(String result, String myParams) {
				if (result.equals("") || result.indexOf("ERROR:") != -1)
					return;
				String[] records = result.split("\\|\\*\\|", -1);
				contents = new OblaLioContent[records.length - 1];
				for (int i = 0; i < records.length - 1; i++) {
					String[] f = records[i].split("\\|\\|", -1);
					contents[i] = new OblaLioContent(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4]);
					contents[i].canOpen = !f[4].equals("");
				}
				oblaLioAdapter = new E_OblaLioAdapter(context, contents);
				mainListView.setAdapter(oblaLioAdapter);
				Common.checkScrollable(mainListView, downArrow);
			}
		});
		task.execute(Main.Companion.getHkeServerUrl() + "getTrafficNews.php?lang=" + Main.lang);
	}

	public View getView() {
		return mainLayout;
	}
}
