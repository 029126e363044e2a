/*
 * Places text fields and web views over a full-window frame layout at positions that a native
 * caller supplies, keying each one by an integer id held in a shared list of ViewData entries. The
 * public methods look up or add the entry for the id and record its rectangle, then post a
 * Runnable to the UI thread that builds, reconfigures or removes the real View. The Runnable base
 * classes below only carry those arguments into the posted code. Edits, Enter presses, link clicks
 * and dialog cancels go back to native code through native methods. The flags m_PageRead,
 * m_WebViewAnimation, m_AnimaItemId and m_WebViewAlphaBlock are shared by the load methods, the
 * WebViewClient and MyWebView.onSizeChanged to decide when a loaded page is shown or animated.
 */
package jp.jalrito.memories;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormefen.wanqianhuiyi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.jalrito.memories.network.HTTPConnectActivity;

public class SubViewActivity extends Activity
{
	/**
	 * Set in onCreate; the static resume and OutAreaTouch dereference it, so they need onCreate to
	 * have run first.
	 */
	private static SubViewActivity m_Instance;
	
	// The engine's thread and the UI thread both add and remove entries.
	private List<ViewData> mView = new CopyOnWriteArrayList<ViewData>();
	  /**
	   * Parent of every managed view; it comes from R.id.layout or is created in onCreate.
	   */
	  private FrameLayout mMyLayout	= null;
	  private Activity mMyActivity = null;
	  /**
	   * Id of the web view whose onSizeChanged may start the alpha animation; each web load sets
	   * it to its own entry's id.
	   */
	  int  m_AnimaItemId;
	  
	  /**
	   * Null whenever no spinner is showing; CreateLoadingDialog builds one only while this is
	   * null, and HideLoadingDialog sets it back to null.
	   */
	  private ProgressDialog m_ProgressDlg = null;
	  /**
	   * True after CreateWebView's loadUrl, or after a link click when no dialog was up;
	   * MyWebView.onSizeChanged starts the animation only while it is true.
	   */
	  boolean m_PageRead = false;
	  /**
	   * True while SetWebViewAlphaAnimation's animation runs, so onSizeChanged does not start it a
	   * second time.
	   */
	  boolean m_WebViewAnimation = false;
	  /**
	   * Last text set or reported, returned by GetTextViewString() and used as the fallback when
	   * an id has no view.
	   */
	  private String m_EditString;
	  /**
	   * Checked only for text entries in SetViewAlpha: while true, their alpha is left alone.
	   * CreateWebView's load sets it, and the animation end, RemoveWebView and CreateWebView_Data
	   * clear it.
	   */
	  boolean m_WebViewAlphaBlock = false;
	  
	  /**
	   * Id of the last CreateTextView call; a repeat call with the same id does nothing until a
	   * focus change or a removal resets this to -1.
	   */
	  int m_OldCreateTextView = -1;
	  int m_ActiveWebView = 0;
	  /**
	   * Read only when CreateLoadingDialog builds a new dialog, to decide whether it gets a cancel
	   * button.
	   */
	  boolean m_WebViewCancel = false;
	private native void setTouch(int x,int y,int action);
	/**
	 * Applies each entry's stored rectangle again through the static instance.
	 */
	public static void	resume()
	{
		m_Instance.ViewLayoutReset();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mMyActivity = this;

		m_Instance = this;
		
		getWindow().setFormat(android.graphics.PixelFormat.TRANSPARENT);
		DebugLog.v("SubViewActivity","Create");
		
		SetViewActivityJavaObject();
		// Without a setContentView this lookup can fail; the fallback layout gets the same id so
		// SetVisible's findViewById(R.id.layout) still finds it.
		mMyLayout = (FrameLayout)findViewById(R.id.layout);
		if(mMyLayout == null){
			DebugLog.v("Error","Not Find Main Layout");
			mMyLayout = new FrameLayout(this);
			mMyLayout.setId(R.id.layout);
			addContentView( mMyLayout,new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.FILL_PARENT,
		            LinearLayout.LayoutParams.FILL_PARENT) );
		}
	}
	
	private native void SetViewActivityJavaObject();
	
	/**
	 * Carries one entry into a posted Runnable, because anonymous subclasses read their inputs
	 * from these fields.
	 */
	protected abstract class MyRunable implements Runnable
	{
		// データをプロパティに定義
		protected ViewData	data;
		public MyRunable(ViewData _data)
		{
			data = _data;
		}
		
		// 抽象メソッドの実装
		abstract public void run();
	}
	/**
	 * Carries an entry and the alpha to apply on the UI thread.
	 */
	protected abstract class MyAlphaRunable implements Runnable
	{
		// データをプロパティに定義
		protected ViewData	data;
		protected float alpha;
		public MyAlphaRunable(ViewData _data,float _alpha)
		{
			data = _data;
			alpha = _alpha;
		}
		
		// 抽象メソッドの実装
		abstract public void run();
	}
	
	/**
	 * Carries an entry, an int init flag (1 means build a new WebView), the resolved URL and the
	 * header string.
	 */
	protected abstract class MyWebViewRunable implements Runnable
	{
		// データをプロパティに定義
		protected ViewData	data;
		protected int init_flag;
		protected String url;
		protected String header;
		public MyWebViewRunable(ViewData _data,
								int _init_flag,
								String _url,
								String _header)
			
		{
			data = _data;
			init_flag = _init_flag;
			url  = _url;
			header = _header;
		}
		
		// 抽象メソッドの実装
		abstract public void run();
	}
	/**
	 * Carries every CreateTextView argument into the UI-thread code that builds or updates the
	 * field.
	 */
	protected abstract class MyTextViewRunable implements Runnable
	{
		// データをプロパティに定義
		protected ViewData	view_data;
		protected boolean	init_flag;
		protected int type;
		protected int borderStyle;
		protected int align;
		protected String text;
		protected String placeHolder;
		protected String backImage;
		protected int inputLimit;
		protected boolean  _bEditText;
		public MyTextViewRunable(ViewData _data,
				boolean _init_flag,
				int _type,
				int _borderStyle,
				int _align,
				String _text,
				String _placeHolder,
				String _backImage,
				int _inputLimit,
				boolean bEditText)
		{
			view_data =_data;
			init_flag = _init_flag;
			type = _type;
			borderStyle = _borderStyle;
			align = _align;
			text = _text;
			placeHolder = _placeHolder;
			backImage = _backImage;
			inputLimit = _inputLimit;
			_bEditText = bEditText;
		}
		// 抽象メソッドの実装
		abstract public void run();
	}
	
	/**
	 * Carries the text for SetTextViewString; a null entry means every text view gets it.
	 */
	protected abstract class MySetTextRunable implements Runnable
	{
		// データをプロパティに定義
		protected ViewData	data;
		protected String str;
		public MySetTextRunable(ViewData _data,String _str)
		{
			data = _data;
			str = _str;
		}
		
		// 抽象メソッドの実装
		abstract public void run();
	}
	/**
	 * Every call in this class passes true for bFinal.
	 */
	private native void TextViewEdit(int id,String string,boolean bFinal);
	/**
	 * Records the entry and its rectangle at once, then the posted code builds or reuses the view
	 * and applies the input type, border, size, text, alignment, filters and listeners.
	 */
	public void CreateTextView(int id,int type,int borderStyle,int align,
							   int x,int y,int width,int height,
							   String text,String placeHolder,String backImage,
							   int inputLimit,boolean  bEditText)
	{
		DebugLog.v("SubViewActivity","CreateTextView:"+id+":text:"+text+":type:"+type+":borderStyle:"+borderStyle+":align:"+align+":inputLimit:"+inputLimit);
		if(m_OldCreateTextView != id){
			ViewData mTextView;
			boolean init_flag = false;
			mTextView = SerchViewItem(id);
			// An entry that exists but whose View is null gets a fresh ViewData, and its View is
			// built on the UI thread.
			if((mTextView == null)||(mTextView.mView == null)){
				init_flag = true;
				mTextView = new ViewData();
				mTextView.id = id;
				DebugLog.v("SubViewActivity","NewTextObject");
				mView.add(mTextView);
			}
			mTextView.text_view = true;
			// The rectangle is stored before the view exists; MyTextView and MyEditText read it
			// back in onSizeChanged.
			mTextView.SetLayout(x,y,width,height);
			m_OldCreateTextView = id;
			runOnUiThread(new MyTextViewRunable(mTextView,init_flag,type,borderStyle,align,text,placeHolder,backImage,inputLimit,bEditText)
			{
				public void run()
				{
					TextView mTextView;
					boolean newView = false;
					// The view is also rebuilt if it was removed after this Runnable was posted.
					if((init_flag == true)||(view_data.mView == null)){
						newView = true;
						if(_bEditText){
							mTextView = new MyEditText(mMyActivity);
							((MyEditText)mTextView).myData = view_data;
						}else{
							mTextView = new MyTextView(mMyActivity);
							((MyTextView)mTextView).myData = view_data;
						}
						mTextView.setId(view_data.id);
						view_data.mView = mTextView;
						view_data.AddView(mMyActivity,mMyLayout);
					}else{
						// A reused view keeps the kind, edit field or plain text, it was first
						// built as.
						if(_bEditText){
							mTextView = (MyEditText)view_data.mView;
						}else{
							mTextView = (MyTextView)view_data.mView;
						}
						mTextView.setId(view_data.id);
						
					}
			
					InputFilter filter=null;
					
					// Type codes: 0 plain text, 1 visible password, 2 number with MySignFilter, 3
					// URI with MyURLFilter, 4 email with MyMaileFilter, 5 and 6 phone; any other
					// code leaves the input type as it was and adds no character filter.
					switch (type){
	               case 0:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		               break;
	               case 1:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		               break;
	               case 2:
	                   mTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
	            	   filter = new MySignFilter();
	               
	            	   break;
	               case 3:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
	            	   filter = new MyURLFilter();
	            	   break;
	               case 4:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	            	   filter = new MyMaileFilter();
	            	   break;
	               case 5:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
	            	   break;
	               case 6:
	            	   mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
	                   break;
					}
					// Codes 1 and 2 keep the bordered drawable; 0 and 3 replace the no-border
					// drawable with an opaque white or a fully transparent colour. Other codes
					// leave the background unchanged.
					switch (borderStyle){
	               case 0:
	            	   	 mTextView.setBackgroundResource(R.layout.text_noborder);
	            	   	 mTextView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		               break;
	               case 1:
	            	   mTextView.setBackgroundResource(R.layout.text_border);
		               break;
	               case 2:
	            	   mTextView.setBackgroundResource(R.layout.text_border);
		               break;
	               case 3:
	            	   mTextView.setBackgroundResource(R.layout.text_noborder);
	            	   mTextView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		               break;

					}
				// Text is sized in pixels to 60% of the stored height, so a height of 50 gives 30
				// px text.
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,view_data.height*0.6F);
				mTextView.setText(text);
				mTextView.setTextColor(Color.BLACK);
			
				mTextView.setHint(placeHolder);
				
				// Before any edit, GetTextViewString() returns this initial text.
				m_EditString = text;

				// 0 centres, 1 left-aligns and 2 right-aligns; any other value keeps the current
				// gravity.
				switch (align)
				{
					case 0:
						mTextView.setGravity(Gravity.CENTER);
						break;
					case 1:
						
						mTextView.setGravity(Gravity.LEFT);
						break;
					case 2:
						
						mTextView.setGravity(Gravity.RIGHT);
						break;
				}
				
				
					// A limit of zero or less means no length filter.
					final int limit;
					if(inputLimit>0){
						limit = inputLimit;
					}else{
						limit = 0;
					}
					InputFilter.LengthFilter filterLength = null;
					
					if(limit > 0){
						filterLength = new InputFilter.LengthFilter(limit);
					}
							
					// The array holds exactly the filters present, character filter first: type 3
					// with limit 20 gives [MyURLFilter, LengthFilter(20)]. With neither present
					// setFilters is skipped, so a reused view keeps its earlier filters.
					int size = 0;
							
					if(filter!=null){
						size += 1;
					}
					if(filterLength!=null){
						size+=1;
					}
					
					if(size!=0){
						InputFilter[] filters = new InputFilter[size];
							
						size = 0;
							
						if(filter!=null){
							filters[size] = filter;
							size+=1;
						}
							
						if(filterLength!=null){
							filters[size] = filterLength;
							size+=1;
						}
							
						mTextView.setFilters(filters);
					}
								
					mTextView.setOnEditorActionListener
					(
						new TextView.OnEditorActionListener()
						{
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
							{
								// Only hardware Enter events are handled; both the down and the up
								// event are consumed, but only the up event acts. Editor actions
								// without a key event return false.
								if ((event!=null)&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
								{
									if(event.getAction()==KeyEvent.ACTION_UP)
									{
										final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
										String StrTmp = ((SpannableStringBuilder) v.getText()).toString();
										DebugLog.v("Text",StrTmp);
										// Text containing "@" brings up an alert and clears the
										// field; any other text is stored and reported as final.
										int point = StrTmp.indexOf("@");
										if(point >= 0){
											AlertDialog.Builder builder = new AlertDialog.Builder(mMyActivity);
								        	builder.setMessage(ConstText.get("javasubviewactivity.text00"));
								        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
								        	{
								        		public void onClick(DialogInterface dialog, int whichButton)
								        		{
								        			dialog.dismiss();
								        		}
								        	});
								        	builder.setCancelable( true );
								        	builder.create().show();
								        	v.setText("");
										}else{
											m_EditString = StrTmp;
											
											TextViewEdit(v.getId(),StrTmp,true);
										}
									}
									return true;
								}
								return false;
							}
						}
					);
					// A reused view keeps the watcher it was built with.
					if(newView) mTextView.addTextChangedListener(new MyTextWatcher(mTextView));
					// Any focus change, gained or lost, clears m_OldCreateTextView so the next
					// CreateTextView for the same id is applied.
					mTextView.setOnFocusChangeListener
					(
						new View.OnFocusChangeListener()
						{
							public void onFocusChange(View v, boolean hasFocus)
							{
								if(!hasFocus){
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(v.getWindowToken() ,0);
								}
								m_OldCreateTextView = -1;
							}
						}
					);
			}});
		}
	}
	
	/**
	 * With a built view for the id, only that view's text changes. Otherwise the string is stored
	 * and every built text view gets it. Either way an attached MyTextWatcher reports the new
	 * text.
	 */
	public void SetTextViewString(int id,String string)
	{
		ViewData mTextData = SerchViewItem(id);
		if((mTextData==null)||(mTextData.mView == null)){
			m_EditString = string;
			runOnUiThread(new MySetTextRunable(null,string)
			{
				public void run()
				{
					ViewData mTextData;
					TextView mTextView;
					for(int i = 0;i < mView.size();i++){
						mTextData = mView.get(i);
						if((mTextData == null)||(mTextData.text_view == false)||(mTextData.mView == null)) continue;
						mTextView = (TextView)mTextData.mView;
						mTextView.setText(str);
					}
				}});
		}else{
			runOnUiThread(new MySetTextRunable(mTextData,string)
			{
				public void run()
				{
					((TextView)data.mView).setText(str);
				}});
		}
	}

	public String GetTextViewString()
	{
		return m_EditString;
	}
	/**
	 * Reads the live text when the id has a built view, and otherwise returns the stored string.
	 */
	public String GetTextViewString(int id)
	{
		ViewData nStatusData = SerchViewItem(id);
		if((nStatusData==null)||(nStatusData.mView == null)) return m_EditString;
		EditText pStatusText = (EditText)nStatusData.mView;
		String str = pStatusText.getText().toString();
	    return str;
	}
	/**
	 * Marks every text entry with id -1 at once so lookups stop finding them, then removes the
	 * marked ones on the UI thread.
	 */
	public void RemoveTextView()
	{
		for(int i = 0; i < mView.size();i++){
			ViewData nStatusData = mView.get(i);
			if(nStatusData.text_view ){
				nStatusData.id = -1;
			}
		}
		m_OldCreateTextView = -1;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ViewData nStatusData;
				for(int i = 0; i < mView.size();i++){
					nStatusData = mView.get(i);
					// Web entries marked -1 by RemoveWebView are skipped because text_view is
					// false for them.
					if((nStatusData.text_view)&&(nStatusData.id == -1)){
						nStatusData.mView.setVisibility(View.INVISIBLE);
						
						nStatusData.mView.setId(-1);
						final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(nStatusData.mView .getWindowToken(), 0);
						nStatusData.RemoveView(mMyActivity,mMyLayout);
						nStatusData.mView = null;
						mView.remove(nStatusData);
						// Removing from the list shifts later entries down one place, so the index
						// steps back to examine the entry that moved into this slot.
						i--;
					}
				}
			}
		});
	}
	/**
	 * The id is cleared only inside the posted code, so lookups made before it runs still find the
	 * entry.
	 */
	public void RemoveTextView(final int id)
	{
		final ViewData mStatusData = SerchViewItem(id);
		if(mStatusData!=null){
			m_OldCreateTextView = -1;
			runOnUiThread(new MyRunable(mStatusData)
			{
				public void run()
				{
					data.id = -1;
					data.mView.setVisibility(View.INVISIBLE);
					data.mView.setId(-1);
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(data.mView.getWindowToken(), 0);
					data.RemoveView(mMyActivity,mMyLayout);
					data.mView = null;
					mView.remove(data);
				}
			});
		}
	}
	
	/**
	 * Lets native code claim a clicked link; a true result stops the WebView from loading it.
	 */
	private native boolean WebViewSelectLink(String string,boolean click);
	/**
	 * RemoveWebView marks any existing entry -1 at once, so the lookup that follows normally finds
	 * nothing and a new entry is added and passed on with init flag 1.
	 */
	public void CreateWebView(int id,String url,
							  int x,int y,int width,int height,
							  String header,boolean  bCancel)
	{
		DebugLog.v("SubViewActivity","CreateWebView:"+url+";"+x+","+y+","+width+","+height);
		RemoveWebView(id);
		ViewData mWebData;
		boolean init_flag = false;
		mWebData = SerchViewItem(id);
		
		m_WebViewCancel = bCancel;
		if((mWebData == null)||(mWebData.mView == null)){
			mWebData = new ViewData();
			mWebData.id = id;
			init_flag = true;
			mView.add(mWebData);
		}
		mWebData.SetLayout(x,y,width,height);
		CreateWebView(id,url,header,init_flag == true?1:0);
		
	}

	/**
	 * Resolves the URL, keeps the entry's rectangle, replaces the entry when init_flag is 0, adds
	 * any pending Authorization header and posts the load.
	 */
	@SuppressWarnings("deprecation")
	public void CreateWebView(int id,String url,
							  String header,int init_flag)
	{
		
		if((url.startsWith("https://")==false)&&(url.startsWith("http://")==false)){
			try {
				AssetManager asset = getAssets();
				
				asset.open("Data/"+url).close();
				url = "file:///android_asset/Data/"+url;

			} catch (IOException e) {
				url = MainActivity.LocalData_Path+"/_Data/"+url;
			}
		}
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;

		ViewData mWebData;
		mWebData = SerchViewItem(id);
		
		// The old rectangle is copied so that a replacement entry opens in the same place.
		boolean bValidity = false;
		if(mWebData != null){
			bValidity = true;
			x = mWebData.x;
			y = mWebData.y;
			width = mWebData.width;
			height = mWebData.height;
		}
		// Init flag 0 asks for a fresh view: the old entry is dropped, and a new one is built with
		// the saved rectangle.
		if(init_flag == 0){
			RemoveWebView(id);
			mWebData = null;
		}
		if(mWebData == null){
			mWebData = new ViewData();
			mWebData.id = id;
			init_flag = 1;
			mView.add(mWebData);
		}
		if(bValidity == true){
			mWebData.SetLayout(x,y,width,height);
		}
		// The header string holds name#,#value pairs. The pending Authorization value is put in
		// front and then cleared, so only this one load sends it.
		if(HTTPConnectActivity.Authoriz != null){
			header = "Authorization#,#"+HTTPConnectActivity.Authoriz+"#,#" + header;
			HTTPConnectActivity.Authoriz = null;
		}
		final String m_header = header;
		
		final ViewData m_mWebData = mWebData;
		final int m_init_flag = init_flag;
		
		final String m_url = url;
		runOnUiThread(new MyWebViewRunable(m_mWebData,m_init_flag,m_url,m_header){
			public void run(){
				if((init_flag==1)||(data.mView == null)){
					InitWebView(data);
				}
		        WebView web = (WebView)data.mView;
				
				Map<String, String> map = new HashMap<String, String>();
				
				if(header != null){
					if(header.length()>0){
						// Elements are read in pairs, and a trailing odd element is ignored:
						// "A#,#1#,#B" gives {A=1}.
						String[] param = header.split("#,#");
						if(param != null){
							for (int n=0;(n + 1)<param.length;n+=2) {
								map.put(param[n], param[n+1]);
								DebugLog.i("WebHeader",param[n]+":"+param[n+1]);
							}
						}
					}
				}
				
				// The view is made fully transparent before the load; the alpha animation from
				// onSizeChanged or the error callbacks make it visible again.
				m_AnimaItemId = data.id;
				m_WebViewAnimation = false;
				m_PageRead = true;
			    m_WebViewAlphaBlock = true;
		        setAlah(web,0);

				web.loadUrl(url,map);
				CreateLoadingDialog();
				
			}});
	}
	
	/**
	 * Shows at most one spinner; the back key cannot dismiss it, and its cancel button, present
	 * only if m_WebViewCancel was set, calls OnWebViewCancel before closing.
	 */
	public void CreateLoadingDialog()
	{
		if(m_ProgressDlg == null){
			m_ProgressDlg = new ProgressDialog(this);
			m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_ProgressDlg.setCancelable(false);
			if(m_WebViewCancel){
				m_ProgressDlg.setMessage(ConstText.get("javasubviewactivity.text01"));
				m_ProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, ConstText.get("javasubviewactivity.text02"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OnWebViewCancel();
					    dialog.cancel();
					}
				});
			}
			m_ProgressDlg.show();
		}
	}
	
	private native void LobiReturn();
	private native void OnWebViewCancel();
	
	// Dialogを廃棄して、nullにする
	public void HideLoadingDialog()
	{
		if (m_ProgressDlg != null) {
			m_ProgressDlg.dismiss();
		}
		m_ProgressDlg = null;
	}

	/**
	 * Builds a MyWebView, links it and the entry to each other, sets its client and key handling,
	 * adds it to the layout and sets JavaScript and the layer type.
	 */
	@SuppressWarnings("deprecation")
	protected void InitWebView(ViewData mWebData)
	{
		MyWebView mWebView = new MyWebView(this);
		mWebView.myData = mWebData;
		mWebData.mView = mWebView;
		mWebView.setId(mWebData.id);
		mWebData.text_view = false;
        // Background alpha of 1 out of 255.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		m_ActiveWebView = mWebData.id;
        mWebView.setWebViewClient(
        		new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
						HideLoadingDialog();
						// m_PageRead is false after CreateWebView_Data or once the animation has
						// started, and in those cases the page is made visible here.
						if(m_PageRead==false){
							setAlah(view,1);
						}
		                
		            }
		            @Override
		            public void onPageStarted(WebView view, String url,Bitmap favicon) {
		                super.onPageStarted(view, url,favicon);
		            }
		            
		            @Override
		            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		                super.onReceivedError(view, errorCode, description, failingUrl);
		                HideLoadingDialog();
		                setAlah(view,1);
		            }
		            
		            
	                @Override
	                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	                    handler.cancel();
	                    HideLoadingDialog();
	                    setAlah(view,1);
	                }

	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url)
	                {
	                	boolean Override = false;
	                	if((url.startsWith("https://"))||(url.startsWith("http://"))){
	                		if(m_ProgressDlg == null){
	                			m_PageRead= true;
	                		}
	                		CreateLoadingDialog();
	                	}
	                	Override = WebViewSelectLink(url,true);
	                	if(Override == true){
		                    return true;
	                	}
	                    return super.shouldOverrideUrlLoading(view, url);
	                }
		        }
		);
        // Back moves back in the page history on key down when there is history; otherwise the key
        // goes on to the activity.
        mWebView.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                WebView webView = (WebView) v;

                switch (event.getAction())
                {
                    case KeyEvent.ACTION_DOWN:
                    	{
                	             if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
                	             {
                	            	 webView.goBack();
                	            	 return true;
                	             }
                		}
                    break;
                }

                return false;
            }
        });
		mWebData.AddView(this,mMyLayout);
		
		WebSettings settingsWebView = mWebView.getSettings();
		
	    if(settingsWebView != null){
	    	settingsWebView.setJavaScriptEnabled(true);
	    	settingsWebView.setBuiltInZoomControls(false);

	    }
	    // On API 11 and above, GPU names starting with "PowerVR SGX 540" get a hardware layer and
	    // all others a software layer.
	    String Siz = MainActivity.mGpuName;
	    if(Build.VERSION.SDK_INT >= 11/*Build.VERSION_CODES.HONEYCOMB*/){
			if((Siz!=null)&&Siz.startsWith("PowerVR SGX 540")){
				mWebView.setLayerType(View.LAYER_TYPE_HARDWARE , null);
			}else{
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
			}
		}
		
		mWebView.setSoundEffectsEnabled(false);
	}
	
	/**
	 * Hands the animated view to the listener callbacks.
	 */
	protected abstract class MyAnimationListener implements Animation.AnimationListener
	{
		protected View mView;
		public MyAnimationListener(View _mView)
		{
			mView = _mView;
		}
	}
	
	/**
	 * AlphaAnimation 1 to 0 with CycleInterpolator(1) follows alpha = 1 - sin(2πt): 0 at 250 ms,
	 * back to 1 at 500 ms and 1 again at the 1000 ms end. onAnimationEnd then clears both flags.
	 */
	protected void SetWebViewAlphaAnimation(final WebView mWebView)
	{
		AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(1000L);
		animation.setInterpolator(new CycleInterpolator(1.0F));
		animation.setFillEnabled(true);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(
				new MyAnimationListener(mWebView)
				{
					 @Override
					 public void onAnimationEnd(Animation animation) {

					 //アニメーションが終了してからwebViewを表示する
						m_WebViewAnimation = false;
						m_WebViewAlphaBlock = false;
						setAlah(mView,1);
					 }

					 @Override
					 public void onAnimationRepeat(Animation animation) {

					 }

					 @Override
					 public void onAnimationStart(Animation animation) {
						 setAlah(mView,1);

					 }
				}
		);
		mWebView.startAnimation(animation);
        // Both flags are set after starting, so further onSizeChanged calls do not restart the
        // animation.
        m_WebViewAnimation = true;
        m_PageRead = false;
		
	}

	/**
	 * Loads an HTML string, passed in url, into a freshly created web view with no spinner. With
	 * m_PageRead false, onSizeChanged does not animate, and onPageFinished makes the view visible.
	 */
	public void CreateWebView_Data(int id,String url,int x,int y,int width,int height)
	{
		RemoveWebView(id);
		ViewData mHitData;
		boolean init_flag = false;
		mHitData = SerchViewItem(id);
		DebugLog.v("WebView","HitView:"+mHitData);
		if((mHitData == null)||(mHitData.mView == null)){
			mHitData = new ViewData();
			mHitData.id = id;
			init_flag = true;
			mView.add(mHitData);
		}
		mHitData.x = x;
		mHitData.y = y;
		mHitData.width = width;
		mHitData.height = height;
	
		final ViewData m_mHitData = mHitData;
		final boolean m_init_flag = init_flag;
		final String m_url = url;
		m_WebViewAlphaBlock = false;
		m_WebViewCancel = false;
		runOnUiThread(new MyWebViewRunable(m_mHitData,m_init_flag?1:0,m_url,null){
			public void run(){
				if((init_flag==1)||(data.mView == null)){
					InitWebView(data);
				}
				WebView web = (WebView)data.mView;
				setAlah(web,0);
				m_AnimaItemId = data.id;
				m_WebViewAnimation = false;
				m_PageRead = false;
				// Relative links in the HTML resolve against the html folder under
				// LocalDocuments_Path.
				web.loadDataWithBaseURL("file://"+MainActivity.LocalDocuments_Path+"/html/",m_url,"text/html","UTF-8",null);
			}});
	}
	
	/**
	 * Web views always take the alpha; text views take it only while m_WebViewAlphaBlock is false.
	 */
	public void SetViewAlpha(int id,float alpha)
	{
		ViewData alphaD = SerchViewItem(id);
		if(alphaD!=null){
			runOnUiThread(new MyAlphaRunable(alphaD,alpha)
			{
				public void run()
				{
					
					if((data.text_view == false)||(m_WebViewAlphaBlock == false)){
						setAlah(data.mView,alpha);
					}
			}});
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setAlah(View view,float alpha)
	{
	 	int sdk = android.os.Build.VERSION.SDK_INT;
	 	if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	 		view.setAlpha(alpha);		
		}
		else{
			AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
			alphaUp.setDuration(0);
			alphaUp.setFillAfter(true);
			view.startAnimation(alphaUp);
		}
	}
	/**
	 * Works for any entry id, text or web; an unknown id is ignored.
	 */
	public void MoveWebView(int id,int x,int y,int width,int height)
	{
		ViewData mMoveData;
		mMoveData = SerchViewItem(id);
		if(mMoveData != null){
			mMoveData.SetLayout(x,y,width,height);
		}
	}
	public void ViewLayoutReset()
	{
		ViewData mViewData;
		for(int i = 0;i < mView.size();i++){
			mViewData = mView.get(i);
			mViewData.SetLayout(mViewData.x,mViewData.y,mViewData.width,mViewData.height);
		}
	}
	
	/**
	 * A negative id shows or hides the whole layout; otherwise the child with that view id is
	 * toggled. INVISIBLE keeps its space.
	 */
	public void SetVisible(int id,boolean vis)
	{
		FrameLayout rl = (FrameLayout)findViewById(R.id.layout);
		if(rl!=null){
			if(id<0){
				if(vis){
					rl.setVisibility(View.VISIBLE);
				}else{
					rl.setVisibility(View.INVISIBLE);
				}
			}else{									
				View pRecoveryData = rl.findViewById(id);
				if(pRecoveryData!=null){
					if(vis){
						pRecoveryData.setVisibility(View.VISIBLE);
					}else{
						pRecoveryData.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * The id is cleared at once, so a lookup by CreateWebView straight after does not find this
	 * entry. The view, the list entry and the spinner are removed on the UI thread.
	 */
	public void RemoveWebView(final int id)
	{
		final ViewData mRemoveData = SerchViewItem(id);
		if(mRemoveData != null){
			mRemoveData.id = -1;
			runOnUiThread(new MyRunable(mRemoveData)
			{
				public void run()
				{
					data.id = -1;
					data.RemoveView(mMyActivity,mMyLayout);
					mView.remove(data);
					HideLoadingDialog();
				}
			});
			m_WebViewAnimation = false;
			m_WebViewAlphaBlock = false;
		}
	}
	
	/**
	 * Hides the soft keyboard for every built text view through the static instance.
	 */
	static public void OutAreaTouch()
	{
		m_Instance.InvisibleKeyboard();
	}
	
	
	public void InvisibleKeyboard()
	{
		final ViewData mExTextData[] = new ViewData[mView.size()];

		int Point;
		for(Point = 0;Point < mView.size();Point++){
			mExTextData[Point] = mView.get(Point);
			// A text entry whose view the UI thread has not built yet has no window to hide from.
			if((mExTextData[Point].text_view == false)||(mExTextData[Point].mView == null)) continue;
			final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mExTextData[Point].mView.getWindowToken() ,0);
		}
		
	}

	/**
	 * Linear search returning the first entry with this id, or null. Removed entries carry id -1
	 * and match only a search for -1.
	 */
	protected ViewData SerchViewItem(int id)
	{
		ViewData mSearchData = null;
		if((mView == null)||(mView.size()<=0)) return null;
		boolean HitFalg = false;
		for(int wi = 0;wi < mView.size();wi++){
			mSearchData = mView.get(wi);
			if((mSearchData!=null)&&(mSearchData.id == id)){
				HitFalg = true;
				break;
			}
		}
		if(!HitFalg) mSearchData = null;
		return mSearchData;
	}

    /**
     * Closes the spinner and clears the entry list; the views themselves are not removed one by
     * one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HideLoadingDialog();
        mView.clear();
		HideLoadingDialog();
    }

    public void SetLobiBaseName(String strName)
    {
    }
	/**
	 * One watcher per built text view, holding the text to put back when "@" is typed.
	 */
	protected class MyTextWatcher implements TextWatcher   
	{  
		public TextView my_view;
		// This field's own last text without "@", put back when one is typed.
		private String my_text;
	
		MyTextWatcher()
		{
			super();
		}

		MyTextWatcher(TextView	_my_view)
		{
			my_view = _my_view;
			my_text = _my_view.getText().toString();
		}

		public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after)
		{
		}  

		public void onTextChanged(CharSequence _s, int _start, int _before, int _count) 
		{
			// When "@" appears, this field's last text is put back. That setText fires this watcher
			// again with text that has no "@", which then reports it.
			int Point = _s.toString().indexOf("@");
			if(Point>=0){
				AlertDialog.Builder builder = new AlertDialog.Builder(mMyActivity);
		    	builder.setMessage(ConstText.get("javasubviewactivity.text00"));
		    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int whichButton)
		    		{
		    			dialog.dismiss();
		    		}
		    	});
		    	builder.setCancelable( true );
		    	builder.create().show();
		    	my_view.setText(my_text);
			}else{
				// Every change without "@" is reported, including setText from SetTextViewString
				// or from a reused CreateTextView. A new view's initial text is not reported,
				// because the watcher is attached after that text is set.
				m_EditString = _s.toString();
				my_text = m_EditString;
				
				TextViewEdit(my_view.getId(),m_EditString,true);
			}
		}  

		public void afterTextChanged(Editable _s)
		{
		}
	};
	/**
	 * Checks only the inserted text: one character outside letters, digits and @ . _ : / - drops
	 * the whole insertion, so pasting "a b" inserts nothing.
	 */
	protected class MyURLFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (source.toString().matches("^[0-9a-zA-Z@\\.\\_:/\\-]+$") == false)
			{
				return "";
			}
			return source;
		}
	}
	/**
	 * Same check as MyURLFilter, without : and /.
	 */
	protected class MyMaileFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (source.toString().matches("^[0-9a-zA-Z@\\.\\_\\-]+$") == false)
			{
				return "";
			}
			return source;
		}
	}
	/**
	 * Allows '!' to '@' (digits and most punctuation), '^' to '`' and '{' to '~'. Letters, space
	 * and [ \ ] are rejected.
	 */
	protected class MySignFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (source.toString().matches("^[!-@^-`{-~]+$") == false)
			{
				return "";
			}
			return source;
		}
	}
	/**
	 * Inside the class, +-= is a range from '+' to '=', which also takes in , - . / : ; < besides
	 * the digits, % and *.
	 */
	protected class MyNumberFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (source.toString().matches("^[0-9%+-=*/]+$") == false)
			{
				return "";
			}
			return source;
		}
	}
	/**
	 * Allows inserted text made only of ASCII letters.
	 */
	protected class MyAlphabetFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			if (source.toString().matches("^[a-zA-Z]+$") == false)
			{
				return "";
			}
			return source;
		}
	}
	
	/**
	 * After any size change the view is laid out at the stored rectangle: x=10, y=20, width=100,
	 * height=40 gives 10,20 to 110,60.
	 */
	protected class MyTextView extends TextView
	{
		public ViewData myData;
		protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x,myData.y,myData.x + myData.width,myData.y + myData.height);
		}
		public MyTextView(Context context)
		{
			super(context);
		}
	}
	
	/**
	 * Edit field that, like MyTextView, re-applies the stored rectangle after each size change.
	 */
	protected class MyEditText extends EditText
	{
		public ViewData myData;
		protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x,myData.y,myData.x + myData.width,myData.y + myData.height);
		}

        public MyEditText(Context context)
        {
            super(context);
        }
        
        public MyEditText(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
        
        public MyEditText(Context context, AttributeSet attrs, int defStyle) 
        {
            super(context, attrs, defStyle);
        }
		
	}
	/**
	 * Lays itself out 9 px below the stored top while keeping the stored bottom, then starts the
	 * alpha animation once the current load target has a page loading and no animation is running.
	 */
	protected class MyWebView extends WebView
	{
		public ViewData myData;
		protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x,myData.y + 9,myData.x + myData.width,myData.y + myData.height);
			if((m_Instance.m_PageRead == true)&&(m_Instance.m_WebViewAnimation == false)){
				if(m_Instance.m_AnimaItemId == myData.id){
					m_Instance.SetWebViewAlphaAnimation(this);
				}
			}
		}
		public MyWebView(Context context)
		{
			super(context);
		}
	}

}
