package jp.jalrito.memories.blackcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import jp.jalrito.memories.DebugLog;

/**
 * Binds to BlackCheckService and, once connected, hands it a handler that the service messages
 * when a check finds a listed entry. The handler shows a notice that cannot be dismissed and, five
 * seconds later, finishes the activity and ends the process. binderBlackCheckService must come
 * first; unbinderBlackCheckService releases the same connection.
 */
public class BlackCheckManager {
	public Activity mContext;
	public BlackCheckHandler handler;
	
	public BlackCheckManager(Activity context) {
		mContext = context;
		handler = new BlackCheckHandler(context);
	}

    private BlackCheckService checkService;
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the service runs in this process and its onBind returns a
			// BlackCheckBind.
			checkService = ((BlackCheckService.BlackCheckBind) service).getService();
			///开启检测服务
			checkService.isRigged(handler);
		}
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * 绑定服务
	 **/
	public boolean binderBlackCheckService() {
		Intent bind = new Intent(mContext, BlackCheckService.class);
		DebugLog.v("BlackCheckManager","bindService");
		// BIND_AUTO_CREATE starts the service if it is not running; the return value is false when
		// binding cannot begin.
		return mContext.bindService(bind, conn, Context.BIND_AUTO_CREATE);
	}
	public void unbinderBlackCheckService() {
		// Uses the same connection object, so it must follow a successful bind.
		mContext.unbindService(conn);
		DebugLog.v("BlackCheckManager","unbindService");
	}
	
	/*检测Handler*/	
	public class BlackCheckHandler extends Handler{
		private Activity context;
		/**
		 * The no-argument Handler attaches to the constructing thread's looper, so the manager
		 * must be built on a thread that has one, such as the main thread.
		 */
		public BlackCheckHandler(Activity mContext){
			this.context = mContext;
		}
		
		/*收到回调消息*/
		@Override
		public void handleMessage(Message msg) {
			//添加用户反应时间的dialog
			showCheckDialog(context);
			//5秒回调
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// Runs 5000 ms after any message, whatever its what value; the process then
					// ends whether or not the dialog is still showing.
					context.finish();
					//关闭进程
					System.exit(0);
				}
			},5000);	
		}
	}
	
	/**
	 * 创建检测外挂dialog
	 */
	private void showCheckDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("亲，系统检测到您的手机装有游戏修改器，为了游戏公平，请先卸载修改器再进入，游戏将在5秒后退出");
		builder.setTitle("提示");
		AlertDialog dialog = builder.create();

		// Not cancelable, so the back key cannot dismiss the notice before the exit.
		dialog.setCancelable(false);
		dialog.show();
	}
}
