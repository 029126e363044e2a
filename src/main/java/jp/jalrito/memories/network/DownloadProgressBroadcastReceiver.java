/*
 * Receives download progress broadcasts and forwards the counters in their extras to native code.
 * Every broadcast produces a progress call. When the download has finished, a completion call for
 * the same send ID follows it, so the native side sees the final progress before completion.
 */
package jp.jalrito.memories.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadProgressBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	Bundle extras = intent.getExtras();
        int completePercent = extras.getInt("completePercent"); // パーセント
        int totalByte = extras.getInt("totalByte"); // 受信済バイト数
        int sendID = extras.getInt("sendID"); // 本人確認用のID
        int fileSize = extras.getInt("fileSize"); // ファイルのバイト数
        int read = extras.getInt("read"); // 受信した数
        
        // Either condition counts as finished. For example, completePercent 99 with totalByte 1000
        // and fileSize 1000 still goes to the completion branch.
        if( completePercent == 100 || totalByte >= fileSize ){ // 100% 又は受信済バイト数 >= ファイルバイト数の時 受信終了関数に飛ばす
            FileReciveProgress( completePercent , totalByte ,fileSize , sendID , read );
            FileReciveComplete( sendID );
        }else{
            FileReciveProgress( completePercent , totalByte ,fileSize , sendID , read );
        }
    }
    
    private native void	FileReciveProgress( int completePercent , int totalByte ,int fileSize ,int sendID , int read );
    private native void FileReciveComplete( int sendID );
}
