/*
 * Sends a parameter map through the shared Volley queue and reports the JSON object reply's
 * statuscode with its status text to a ResultCallback. A single lazily created instance keeps the
 * queue, the most recent callback and the last request's URL and parameter keys. The callback must
 * be stored by sendRequest before Volley calls back. HTTP and network failures turn into
 * AppConstants messages, and every failure is recorded through Logger with the last request.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class StatusHandler implements Response.Listener<String>,Response.ErrorListener {
	  public static final String TAG = "bez";
	  /**
	   * Set once in getInstance; later Context arguments have no effect.
	   */
	  private static StatusHandler instance;
	  private static SessionStore session;
	  /**
	   * URL plus parameter key set for Logger entries. It holds "blank" before the first
	   * sendRequest.
	   */
	  private String lastRequest = "blank";
	  RequestQueue requestQueue;
	  Context context;
	  /**
	   * Single slot, so overlapping requests deliver every result to whichever callback was passed
	   * last.
	   */
	  ResultCallback listener;
	  private StatusHandler(Context context){
		     this.context = context;
		     requestQueue =  VolleyHelper.getInstance(context).getRequestQueue();
		  }
		  
		  
		  public static StatusHandler getInstance(Context context) {
			  if(instance == null){
			      instance = new StatusHandler(context);
			      session = new SessionStore(context);
			  }
			  return instance;
		  }
		
		  

	
		public void sendRequest(ResultCallback cb, String url,final Map<String, String> params) {
				// Assigned before the request is queued, because both Volley callbacks read it.
				listener = cb;
				final ApiRequest strReq = new ApiRequest(url,params,this, this);
				if(AppConstants.isEnabled){
			        Log.e(TAG, url.toString() +params.toString());
				}
			  lastRequest = url.toString() +params.keySet().toString();
		        // Adding String request to request queue
				int socketTimeout = 300000;
		        // 300000 ms for the first attempt and one retry. Multiplier 1.0 doubles Volley's
		        // timeout, so the retry may take up to 600000 ms.
		        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		        strReq.setRetryPolicy(policy);
		        requestQueue.add(strReq);
				
			}
	

		

		
			

			@Override
			public void onResponse(String response) {
				try {
					// Parsing precedes the "null"/""/"[]" test, so any body that is not a JSON
					// object throws here and is handled by the catch.
					JSONObject stat =new JSONObject(response);
					if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
					String StatusCode = stat.getString("statuscode");
					String message = stat.getString("status");
					if(StatusCode.equals("SUCCESS")){
						listener.onResult(StatusCode,message);
						
					}
					else if(StatusCode.equals("FAILED")){
				    	  listener.onResult(StatusCode,message);
					}
					else{
						// Neither SUCCESS nor FAILED: the code is forwarded but paired with a
						// fixed message.
						listener.onResult(StatusCode,"Server not Responding!");
				    }
					}
					else{
						listener.onResult("ELSE","Server not Responding!");
					}
				}
			     catch(Exception ex){
			    	 listener.onResult("ERROR","Something wrong happening!!");
			    	 if(AppConstants.isEnabled){
			    		 Log.e(TAG,ex.toString());
			    	 }
                     // Logged after the optional debug line, and also covers replies missing
                     // statuscode or status.
                     Logger.log(new Exception(lastRequest+" "+response));
			     }

				if(AppConstants.isEnabled){
			        Log.e(TAG, "Response  :: " + response);
				}
			}
				  
						

			@Override
			public void onErrorResponse(VolleyError error) {
				try{
				      NetworkResponse response = error.networkResponse;
				        // Only failures that got a server reply with a body are mapped by HTTP
				        // code. For example, 504 gives ERROR_GATEWAY_TIMEOUT_MESSAGE, while a
				        // client-side timeout has no networkResponse and gives ERROR_SERVER_TITLE.
				        if (response != null && response.data != null) {
				            	int ErrorStatusCode = 0;
				            	if(response != null){
				            		 ErrorStatusCode = response.statusCode;
				            	}
				                if(ErrorStatusCode==404){
				                	listener.onResult("ERROR",AppConstants.ERROR_NOT_FOUND_MESSAGE);
				                }
				                else if(ErrorStatusCode==500){
				                	listener.onResult("ERROR",AppConstants.ERROR_GENERIC_MESSAGE);
				                }
				                else if(ErrorStatusCode==503){
				                	listener.onResult("ERROR",AppConstants.MAINTENANCE_MESSAGE);
				                }
				                else if(ErrorStatusCode==504){
				                	listener.onResult("ERROR",AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
				                }
				                else{
				                	listener.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
				                }

				            	if(AppConstants.isEnabled){
						             Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
						        }
				        }
				        else{
				        	listener.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
				        }
				}
				catch(Exception ex){
					ex.printStackTrace();
					listener.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
				}
				// Runs on every error path, after the listener call.
				Logger.log(new Exception(lastRequest+" "+error.toString()));
			}	
		

}
