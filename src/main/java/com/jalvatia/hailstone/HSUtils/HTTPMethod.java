/*
 * Static HTTP helpers with zlib compression. compress() and decompress() wrap Deflater and
 * Inflater and return their input unchanged if an exception occurs. get() and post() use Apache
 * DefaultHttpClient and read the reply line by line. getBytes() drains a stream. getZlib()
 * inflates a GET body, and postZlib() deflates the request body and inflates the reply.
 */
package com.jalvatia.hailstone.HSUtils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPMethod 
{  
	private  static final String TAG = "HTTPMethod";  	
	
	/**
     * 压缩字节数组
     */
    public static byte[] compress(byte[] input) {
    	
        // The default Deflater writes zlib format with a header, which the default Inflater in
        // decompress() expects.
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(input);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        // Starting from input means an exception returns the uncompressed bytes, and callers
        // cannot tell the difference.
        byte[] res = input;
        try {
        	byte[] buf = new byte[1024];
        	// finish() was called, so deflate is repeated, 1024 bytes at a time, until all
        	// compressed output is drained.
        	while (!compresser.finished()) {
        		int i = compresser.deflate(buf);
        		bos.write(buf, 0, i);
        	}
        	res = bos.toByteArray();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		bos.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        // end() frees the native zlib state; the Deflater is unusable afterwards.
        compresser.end();
        return res;
    }

    /**
     * 解压缩字节数组
     */
    public static byte[] decompress(byte[] input) {
    	
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(input);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        // Input that is not zlib data makes inflate throw, so the original bytes come back
        // unchanged.
        byte[] res = input;
        try {
        	byte[] buf = new byte[1024];
        	while (!decompresser.finished()) {
        		int i = decompresser.inflate(buf);
        		// Without this break, a truncated stream would spin forever; the partial output
        		// decompressed so far is returned instead.
        		if (i == 0 && decompresser.needsInput()) break;
        		bos.write(buf, 0, i);
        	}
        	res = bos.toByteArray();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		bos.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        decompresser.end();
        return res;
    }
	
	/**
	 * GET请求
	 * 
	 * @param path
	 *            请求的路径
	 * @return 返回数据
	 */
	public static String get(String path) {
		BufferedReader dis = null;
		String result = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(path);// 要访问的http路径 URI
			HttpResponse response = httpClient.execute(httpGet);
			dis = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer buffer = new StringBuffer("");
			// Every line, including the last, gets the platform separator appended. The result is
			// null if the request fails.
			String separator = System.getProperty("line.separator");
			String line;
			while ((line = dis.readLine()) != null) {
				buffer.append(line + separator);
			}
			result = buffer.toString();
			dis.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}

		return result;

	}
	
	/**
	 * 模拟Post提交方式
	 * 
	 * @param path
	 *            请求的路径
	 * @param params
	 *            参数
	 */
	public static void post(String path, List<NameValuePair> params) {
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(path);
			// Sends a form-encoded body; the reply is only logged, and nothing is returned.
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(post);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer buffer = new StringBuffer("");
			String separator = System.getProperty("line.separator");
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line + separator);
			}
			reader.close();
			// Cleared so that finally does not close the reader a second time.
			reader = null;
			Log.i(TAG, buffer.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}

	}
	
	/**
	 * Reads until end of stream; the caller is responsible for closing it.
	 */
	public static byte[] getBytes(InputStream inputStream) throws Exception {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bytes = bos.toByteArray();
		return bytes;
	}
	
	public static String getZlib(String url) throws Exception {
        String str = "";
        URL _url = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        // Only HTTP 200 is inflated and decoded as UTF-8; any other code disconnects and throws.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	InputStream inputStream = connection.getInputStream();
        	try {
        		byte[] bytes = decompress(getBytes(inputStream));
        		str = new String(bytes, "UTF-8");
        	} finally {
        		inputStream.close();
        		connection.disconnect();
        	}
        }else {
            connection.disconnect();
            throw new Exception("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\ufffd\ufffd\u03e2\u02a7\ufffd\ufffd!");
        }
        
        return str;
    }
	
	
	/**
	 * 模拟Post提交方式
	 * 
	 * @param path
	 *            请求的路径
	 */
	public static String postZlib(String path, String content) throws Exception {   
		String result = null;
		// Returns null at once, without trying to connect, when Utils reports no network.
		if(!Utils.networkAvailable()) return result;
	    try {
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		        
		    HttpPost request = new HttpPost(path);
		    // getBytes() uses the platform default charset, while the reply is decoded as UTF-8.
		    byte[] compressData = compress(content.getBytes());
		    // Passing the exact length lets the entity be sent with a Content-Length.
		    request.setEntity(new InputStreamEntity(new ByteArrayInputStream(compressData),compressData.length));
		        
		    HttpResponse response = httpClient.execute(request);
		    byte[] bytes = getBytes(response.getEntity().getContent());
		    // Each call creates its own client, so its connection manager is shut down once the
		    // body has been read.
		    httpClient.getConnectionManager().shutdown();
		    result = new String(decompress(bytes), "UTF-8");
	    } catch(Exception e) {
	    	// Every failure is caught here, so callers get null rather than the declared
	    	// exception.
	    	e.printStackTrace();
	    }
	    
	    return result;
	}
}
