/*
 * Shows a web page inside an activity. onCreate loads the URL from the launching intent's "url"
 * extra into a WebView with JavaScript and DOM storage on and file access off. A nested
 * WebViewClient shows an indeterminate progress dialog when a page starts loading and dismisses it
 * when loading finishes or an error is reported. The options menu either closes the activity or
 * loads a fixed blog URL in the same view. onDestroy dismisses that dialog through the client that
 * onCreate created.
 */
package jp.dallaria.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dallaria.Genmono2.R;

public class LMWebView extends Activity {

	private static final int MENU_ID_BACK = Menu.FIRST + 1;
	private static final int MENU_ID_TOP = Menu.FIRST + 2;

	/**
	 * Static reference that onCreate sets to the latest created instance; the back menu item calls
	 * finish on it.
	 */
	private static Activity me = null;
	private static String officialURL = "http://official-blog.example";
	
	//メンバーフィールドとして webView の用意
	public WebView webViewer = null;

	private MyWebViewClient webViewClient = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		setContentView(R.layout.lm_webview);

		Intent intent = getIntent();
		// getStringExtra returns null when the intent carries no "url" extra.
		String url = intent.getStringExtra("url");

		webViewer = this.findViewById(R.id.LMWebViewer);
		//表示するWebViewClientの追加
		webViewClient = new MyWebViewClient(this);
		webViewer.setWebViewClient(webViewClient);
		//JavaScriptを有効にするメソッド呼び出し
		webViewer.getSettings().setJavaScriptEnabled(true);
		//WebStorageAPIを有効にするメソッド呼び出し
		webViewer.getSettings().setDomStorageEnabled(true);
		//AppCacheAPIを有効にするメソッド呼び出し
		webViewer.getSettings().setAppCacheEnabled(true);
		//スクロールバーをコンテンツに重ねて描画
		webViewer.setVerticalScrollbarOverlay(true);
		//ファイルへのアクセス阻止
		webViewer.getSettings().setAllowFileAccess(false);

		//Intentで渡されたURLを表示
		webViewer.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		//メニュー作成
		menu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, "戻る")
				.setIcon(android.R.drawable.ic_menu_revert);

		// The two ids, Menu.FIRST + 1 and Menu.FIRST + 2, are the values matched in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, MENU_ID_TOP, Menu.NONE, "公式ブログ")
				.setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// True is returned for the two items handled here; any other id returns whatever the
		// superclass reports.
		boolean result = true;
		switch (item.getItemId()) {

		case MENU_ID_BACK:
			me.finish();
			break;

		case MENU_ID_TOP:
			webViewer.loadUrl(officialURL);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the loading dialog if the page is still loading, so its window does not leak.
		webViewClient.dlg.dismiss();
		super.onDestroy();
	}

	/**
	 * 
	 * WebViewClient処理用のクラス
	 * 
	 */
	final class MyWebViewClient extends WebViewClient {

		//ダイアログ処理のためメンバーフィールドに宣言
		private ProgressDialog dlg;
		
		/**
		 * WebViewClient処理用クラスのコンストラクタ
		 * 
		 * @param context Androidアプリのコンテキスト
		 */
		public MyWebViewClient(Context context) {
			
			//ProgressDialogの定義と設定
			dlg = new ProgressDialog(context);
			dlg.setIndeterminate(true);
			dlg.setMessage("Now loading...");
		}
		
		/**
		 * ページ読み込み開始時にダイアログを表示
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every load, including the blog page requested from the menu.
			dlg.show();
		}
		
		/**
		 * ページ読み込み完了時にダイアログを閉じる
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			dlg.dismiss();
		}
		
		/**
		 * Four-argument form of the error callback; the same dialog is closed here as on a normal
		 * finish.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//エラー時も処理を終了しダイアログを閉じる
			dlg.dismiss();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

}
