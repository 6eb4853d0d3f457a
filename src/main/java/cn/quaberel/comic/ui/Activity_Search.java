/*
 * Runs comic search and swaps between a hot-keyword cloud drawn in a WebView and a result list
 * loaded into ll_ComicListContainer. Without a "keyword" extra, it fetches hot keywords over HTTP
 * and sorts them by id. It then grades each keyword by its share of all weekly searches into CSS
 * classes s1 to s8 and hands the built HTML to the page's fillContent function. A tap in the page
 * calls the "hotkeyword" JavaScript bridge, which posts the keyword to handler so the search runs
 * on the UI thread. Clearing the field restores the cloud; the clear icon, the search key or the
 * back key can each do this.
 */
package cn.quaberel.comic.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_HotKeyword;
import cn.quaberel.comic.model.HotKeyword;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Search extends ActivityGroup_Base {
 
	/**
	 * These only feed the query string of the hot-keyword request.
	 */
	int page =1;
	int pageSize =50;
	/**
	 * Taken from the intent. Null means the screen opens on the hot-keyword cloud instead of a
	 * result list.
	 */
	String keyword;
	Json_HotKeyword json_hotkeyword;
	LinearLayout ll_Wait;	
	LinearLayout ll_HotKeywordContainer;	
	LinearLayout ll_ComicListContainer;	
	EditText et_Keyword;
	Drawable search_clear ;
	WebView webView;
	
	/**
	 * JavaScript bridge calls arrive off the UI thread. This handler, created with the activity on
	 * the main thread, moves the keyword back so the views can be changed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// The bundle key matches the one set in MethodJS.startSearch.
			String keyword=msg.getData().getString("keyword");
			et_Keyword.setText(keyword);
			search(keyword);
		};
	};
	
	
	//监听搜索输入改变事件
	private TextWatcher tbxSearch_TextChanged=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// 改变后的值是否是空 显示或者隐藏删除图标
            if (TextUtils.isEmpty(s)) {
            	et_Keyword.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
            	et_Keyword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        search_clear, null);
            }
		}
	};
	
	
	// 监听清除删除
	private View.OnTouchListener txtSearch_OnTouch=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int curX = (int) event.getX();// 距离当前有多远
                // A release counts as a clear tap when it lands within the icon's width of the
                // right edge. For example, with a width of 400 and an icon 40 wide, x must exceed
                // 360.
                if (curX>(v.getWidth()-search_clear.getIntrinsicWidth()) 
                		&& !TextUtils.isEmpty(et_Keyword.getText())) {// 在删除按钮的位置内并且不为空			          
                	et_Keyword.setText("");
            		ll_HotKeywordContainer.setVisibility(View.VISIBLE);
            		ll_ComicListContainer.setVisibility(View.GONE);
            		// A null input type keeps the soft keyboard from appearing for this clear tap;
            		// focus then moves to the WebView, and the text type comes back for the next tap.
            		et_Keyword.setInputType(InputType.TYPE_NULL);
                	et_Keyword.onTouchEvent(event);
                	webView.requestFocus();
                	et_Keyword.setInputType(InputType.TYPE_CLASS_TEXT);

                    // Consuming the event keeps the EditText from treating the tap as ordinary
                    // input. Any other touch returns false and is handled normally.
                    return true;
                }
                break;
            default:
                break;
            }
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadView(Activity_Search.this, R.layout.activity_search);
		keyword=getIntent().getExtras().getString("keyword");
	
		// init must run before search, since search changes the container views that init looks
		// up.
		init();		
		if(keyword==null){
			getServerData("hotkeyword", R.id.ll_Wait, null);
		}else{
			search(keyword);
		}
	}

	
	@Override
	public void getServerData( String cmd,int containerId, Object extData) {
		// The request always asks for hot keywords. cmd only travels as the task's tag.
		String url="http://api.comicapp.example/android30.aspx?cmd=hotkeyword&page="+page+"&pagesize="+pageSize;
		new GetStringByHttpTask(Activity_Search.this, cmd, containerId, null, null).execute(url);		
	}
	
	
	@Override
	public void resultStringByHttpTask(String strCmdTag, int containerId, String result,	Object extData) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			json_hotkeyword =new Json_HotKeyword(jsonObj);
			
			 // Orders the keywords by ascending id before grading.
			 Collections.sort(json_hotkeyword.arrHotKeywordList, new Comparator<HotKeyword>() {  
		            @Override  
		            public int compare(HotKeyword hk1, HotKeyword hk2) {  
		                return hk1.id > hk2.id ? 1 : -1;  
		            }  
		        });
			// If parsing throws, the wait indicator stays visible and the cloud is not filled.
			ll_Wait.setVisibility(View.GONE);
			fillHotKeywordList();
		} catch (JSONException e) {
			 
		}  
	}


	private void init(){
		ll_Wait=(LinearLayout)this.findViewById(R.id.ll_Wait);	
		ll_HotKeywordContainer=(LinearLayout)this.findViewById(R.id.ll_HotKeywordContainer);	
		ll_ComicListContainer=(LinearLayout)this.findViewById(R.id.ll_ComicListContainer);	
		
	
		// Loaded before the listeners are attached, because both the text watcher and the touch
		// listener use it.
		search_clear = getResources().getDrawable(R.drawable.btn_search_clear); 
		
		et_Keyword=(EditText)this.findViewById(R.id.et_Keyword);
		et_Keyword.addTextChangedListener(tbxSearch_TextChanged);
		et_Keyword.setOnTouchListener(txtSearch_OnTouch);
		
		if(keyword!=null){
			et_Keyword.setText(keyword);
		}
		
		Button btn_Search=(Button)this.findViewById(R.id.btn_Search);
		btn_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyword=et_Keyword.getText().toString();
				// Only a completely empty field is rejected; text made only of spaces is still
				// searched.
				if(keyword.equals("")){
					Toast.makeText(Activity_Search.this.getApplication(), "请输入搜索关键字.", Toast.LENGTH_SHORT).show();
					return;
				}
				search(keyword);				
			}
		}); 
		
		
		webView = (WebView)this.findViewById(R.id.wv_HotKeyword);		
				
		webView.setBackgroundColor(Color.TRANSPARENT);	
		 
		WebSettings wvSet= webView.getSettings();
		// JavaScript must be on for both the bridge calls and the fillContent call.
		wvSet.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 // Gives focus back to the page each time it finishes loading.
			 view.requestFocus();
			}
		});

		
		
		// The page calls startSearch, which only packs the keyword into a message; the handler
		// does the view work.
		class MethodJS {//js调用本地方法
			@JavascriptInterface
			public void startSearch(final String keyword) {

				Bundle bundle=new Bundle();
				bundle.putString("keyword", keyword);
				
				Message msg=handler.obtainMessage();
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
		
		// Exposed to the page as window.hotkeyword, the name used in the onClick markup built in
		// fillHotKeywordList.
		webView.addJavascriptInterface(new MethodJS(), "hotkeyword");
		webView.loadUrl("file:///android_asset/hotkeyword.html");
	}	

	/**
	 * Hides the wait indicator and the cloud, then loads View_ComicList under the tag "comiclist"
	 * with the keyword in its bundle.
	 */
	private void search(String keyword) {
		ll_Wait.setVisibility(View.GONE);
		ll_HotKeywordContainer.setVisibility(View.GONE);
		ll_ComicListContainer.setVisibility(View.VISIBLE);
		Bundle bundle=new Bundle();
		bundle.putString("keyword", keyword);
		loadActivity(Activity_Search.this, R.id.ll_ComicListContainer, View_ComicList.class,bundle , "comiclist", true);
	}

	public void fillHotKeywordList() {
		
		Log.v("--------", json_hotkeyword.arrHotKeywordList.size()+"");
		
		// The grading thresholds below are integer fractions of this weekly total.
		int searchNumTotal=0;
		for(int i=0;i<json_hotkeyword.arrHotKeywordList.size();i++){
			searchNumTotal+=json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum;
		}
			
		StringBuffer buf=new StringBuffer();
		
		String className;
		for(int i=0;i<json_hotkeyword.arrHotKeywordList.size();i++){
			// For a total of 1000, the cut-offs are >100 for s1, >66 for s2, >50 for s3, >40 for
			// s4, >33 for s5, >28 for s6 and >25 for s7; anything else is s8. A keyword with 60
			// searches gets s3. With a total of 0, every positive count gets s1.
			if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/10){
				className="s1";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/15){
				className="s2";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/20){
				className="s3";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/25){
				className="s4";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/30){
				className="s5";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/35){
				className="s6";
			}else if(json_hotkeyword.arrHotKeywordList.get(i).weekSearchNum > searchNumTotal/40){
				className="s7";
			}else{
				className="s8";
			}	
			
			// The keyword is JS-escaped first and then HTML-escaped, because it sits inside an
			// unquoted attribute. For example, a"b becomes a\"b and then a&#92;&#34;b. The page
			// decodes that back to a\"b, which the script reads as a"b.
			buf.append(" <a href=#1 onClick=window.hotkeyword.startSearch(\""+ escapeHtml(escapeJs(json_hotkeyword.arrHotKeywordList.get(i).keyword)) +"\") class="+className+">"+ escapeHtml(json_hotkeyword.arrHotKeywordList.get(i).keyword) +"</a>  ") ;			
		}
		// The markup is wrapped in a single-quoted script string. Keywords cannot close it,
		// because escapeHtml turns any ' into &#39;, and the surrounding markup contains no single
		// quotes.
		webView.loadUrl("javascript:fillContent('"+buf.toString()+"')");
		 
		
	}
	
	//将ASCII符号转成HTML字符实体，避免关键字破坏页面和脚本
	private static String escapeHtml(String text) {
		// A null argument becomes the text "null" instead of failing.
		String value=String.valueOf(text);
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			// Only ASCII characters that are not letters or digits become numeric entities; for
			// example '<' becomes "&#60;". Non-ASCII text passes through unchanged.
			if(c<128 && !Character.isLetterOrDigit(c)){
				sb.append("&#").append((int)c).append(';');
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//转义js双引号字符串中的反斜杠和双引号
	private static String escapeJs(String text) {
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again.
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // With text in the field, both the search key and the back key clear it, show the cloud
		 // and consume the key. With an empty field, the key goes to the base handling.
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_SEARCH: 			 
			if(!TextUtils.isEmpty(et_Keyword.getText())){
				et_Keyword.setText("");
        		ll_HotKeywordContainer.setVisibility(View.VISIBLE);
        		ll_ComicListContainer.setVisibility(View.GONE);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(!TextUtils.isEmpty(et_Keyword.getText())){
				et_Keyword.setText("");
        		ll_HotKeywordContainer.setVisibility(View.VISIBLE);
        		ll_ComicListContainer.setVisibility(View.GONE);
				return true;
			}
			break;
		 }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		//返回时清除输入框焦点
		if(et_Keyword!=null){
			et_Keyword.clearFocus(); 	
		}
		super.onResume();
	}
	
}
