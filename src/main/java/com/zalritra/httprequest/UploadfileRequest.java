/*
 * Sends one file as a multipart POST with headers chosen by operation type and returns the
 * response body as text, reporting upload progress to a listener. getInstance hands out one shared
 * instance, so the listener and expense-log ids set on it carry over to every later upload.
 * setExpenseLogIds must be called before an "ExpensePhoto" upload. Network errors are not thrown:
 * they come back as the string "timeout" or as an empty string.
 */
package com.zalritra.httprequest;

import android.content.Context;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;

import com.zalritra.helper.OPProgressHttpEntityWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.jsoup.helper.StringUtil;

public class UploadfileRequest {

	public static Context con;
	private UploadFileRequestListener mListener;

	private static UploadfileRequest uploadfileRequest;
	/**
	 * Each call replaces the static context, even when the shared instance already exists.
	 */
	public static UploadfileRequest getInstance(Context context) {
		con= context;
		if (uploadfileRequest == null) {
			uploadfileRequest = new UploadfileRequest();
		}
		return uploadfileRequest;
	}
	private UploadfileRequest() {

	}

	public void setUploadFileListener(UploadFileRequestListener uploadFileRequestListener) {
		this.mListener = uploadFileRequestListener;
	}

	private String expenseLogIds;

	public String getExpenseLogIds() {
		return expenseLogIds;
	}

	public void setExpenseLogIds(String expenseLogIds) {
		this.expenseLogIds = expenseLogIds;
	}

	/**
	 * Passes an empty comment, which the blank check below keeps out of the headers.
	 */
	public String uploadString(String url,File file,String token,String operationType){
		return uploadString(url,file,token,operationType,"");
	}

	public String uploadString(String urllink,File file,String token,String operationType,String comment){
	    String responseStr="";
	    Log.d(TAG, "uploadString: IKT-upload-image-url: "+urllink);
	    HttpPost httpPost=new HttpPost(urllink);
	    httpPost.addHeader("Accept", "application/json");
	    httpPost.addHeader("x-openport-token", token);
	    // equals is called on the literal, so a null operationType reaches the final else instead
	    // of throwing. Examples: "Pickup_Document" sends Pickup with DOC, "Document" sends
	    // Delivery with DOC, and an unknown type sends Delivery with IMG.
	    if("ETD".equals(operationType)){
	        httpPost.addHeader("x-openPort-operation","Pickup");
	        httpPost.addHeader("x-openport-image-type", "IMG");
	    } else if("DeliverySku".equals(operationType)){
	        httpPost.addHeader("x-openPort-operation", "DeliverySku");
	        httpPost.addHeader("x-openport-image-type", "IMG");
	    } else if("PickupSku".equals(operationType)){
	        httpPost.addHeader("x-openPort-operation", "PickupSku");
	        httpPost.addHeader("x-openport-image-type", "IMG");
	    } else if("ExpensePhoto".equals(operationType)) {
	        httpPost.addHeader("x-openPort-operation", "ExpensePhoto");
	        // Sends whatever ids were last set on the shared instance, possibly ones left from an
	        // earlier upload.
	        httpPost.addHeader("x-openPort-expense-ids", getExpenseLogIds());
	        httpPost.addHeader("x-openport-image-type", "IMG");
	    }
	    else if("Signature".equals(operationType)) {
	        httpPost.addHeader("x-openPort-operation", "Signature");
	        httpPost.addHeader("x-openport-image-type", "SIG");
	    }
	    else if("Document".equals(operationType)) {
	        httpPost.addHeader("x-openPort-operation", "Delivery");
	        httpPost.addHeader("x-openport-image-type", "DOC");
	    }
	    else if("Pickup_Document".equals(operationType)) {
	        httpPost.addHeader("x-openPort-operation", "Pickup");
	        httpPost.addHeader("x-openport-image-type", "DOC");
	    }
	    else{
	        httpPost.addHeader("x-openPort-operation", "Delivery");
	        httpPost.addHeader("x-openport-image-type", "IMG");
	    }
		// jsoup's isBlank treats null, empty and whitespace-only strings as blank, so the comment
		// header is added only when it has visible text.
		if(!StringUtil.isBlank(comment)){
			httpPost.addHeader("x-openport-image-comment",comment);
		}

		FileBody fileBody=new FileBody(file);
		MultipartEntityBuilder builder=FileUploadByEntity(fileBody);
		BasicHttpParams params=new BasicHttpParams();
		// Fixed at 20000 ms for both connecting and reading, independent of the country-based
		// timeouts in Api.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		DefaultHttpClient httpClient=new DefaultHttpClient(params);
		// Progress arrives as a float and is truncated, so 42.9 is reported as 42. Nothing is sent
		// when no listener is set.
		OPProgressHttpEntityWrapper.ProgressListener progressListener=new OPProgressHttpEntityWrapper.ProgressListener() {
			@Override
			public void transferred(float progress) {
				if(mListener!=null) mListener.onUpdateProgress((int)progress);	
			}
		};
		// The built multipart entity is wrapped together with the progress listener, so progress
		// callbacks come from the wrapper while the body is sent.
		httpPost.setEntity(new OPProgressHttpEntityWrapper(builder.build(),progressListener));
		BufferedReader reader=null; 
		HttpResponse response;
		try{   		              
			response=httpClient.execute(httpPost);    
			reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer buffer=new StringBuffer("");
			String line="";
			// readLine drops line breaks, so a multi-line body comes back joined without
			// separators.
			while((line=reader.readLine())!=null){
				buffer.append(line);
			}
			responseStr=buffer.toString();
			reader.close();
			return responseStr; 
		} catch (SocketTimeoutException | UnknownHostException e) {
			e.printStackTrace();				
			responseStr= "timeout";
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();				
		} 
		catch (IOException e) {
			e.printStackTrace();			
		}
		finally{
			try {
				if(reader!=null) reader.close();
			} catch (IOException e) {					
				e.printStackTrace();					
			}
		}   
	    // Reached only after an exception, with responseStr holding either "timeout" or "".
	    return responseStr;
	}

	private MultipartEntityBuilder FileUploadByEntity(FileBody fileBody){
		MultipartEntityBuilder builder=MultipartEntityBuilder.create();
		// BROWSER_COMPATIBLE mode with a single part named "file" that carries the upload.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("file",fileBody);
		return builder;
	}

	public interface UploadFileRequestListener {
		public void onUpdateProgress(int progress);
	}

	private static final String TAG="UploadfileRequest";
}
