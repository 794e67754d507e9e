/*
 * Fetches a list of transactions through the shared Volley queue and converts each JSON array
 * element into a DownItem. It publishes the list in AppData.downlineTransactions and then tells
 * the ResultCallback with the code DOWN. One lazily created instance holds the queue, the latest
 * callback and the last request's URL and parameter keys, so sendRequest must run before either
 * Volley callback reports. An empty reply yields ELSE and a malformed one ERROR. HTTP and network
 * failures map to AppConstants messages and are recorded through Logger.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListHandler implements Response.Listener<String>,Response.ErrorListener {
	  public static final String TAG = "bfa";
	  /**
	   * Made on the first getInstance call; later Contexts are ignored.
	   */
	  private static TransactionListHandler instance;
	  private static SessionStore session;
	  RequestQueue requestQueue;
	  Context context;
	  /**
	   * URL followed by the parameter key set, with no values, used only to tag Logger entries.
	   */
	  private String lastRequest = "blank";
	  /**
	   * Overwritten by every sendRequest, so a pending reply reaches the newest callback.
	   */
	  ResultCallback listener;
	  /**
	   * Rebuilt per response. If parsing fails partway it keeps the items read so far, while
	   * AppData keeps its previous list.
	   */
	  List<DownItem> transactions;
	  private TransactionListHandler(Context context){
		     this.context = context;
		     requestQueue =  VolleyHelper.getInstance(context).getRequestQueue();
		  }
		  
		  
		  public static TransactionListHandler getInstance(Context context) {
			  if(instance == null){
			      instance = new TransactionListHandler(context);
			      session = new SessionStore(context);
			  }
			  return instance;
		  }
		
		  

	
		public void sendRequest(ResultCallback cb, String url,final Map<String, String> params) {
				// Stored before queuing since the Volley callbacks depend on it.
				listener = cb;
				final ApiRequest strReq = new ApiRequest(url,params,this, this);
				if(AppConstants.isEnabled){
			        Log.e(TAG, url.toString() +params.toString());
				}
			  lastRequest = url.toString() +params.keySet().toString();
		        // Adding String request to request queue
				int socketTimeout = 300000;
		        // A 300000 ms first attempt plus one retry. Volley adds timeout times 1.0 on
		        // retry, so the second attempt may wait 600000 ms.
		        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		        strReq.setRetryPolicy(policy);
		        requestQueue.add(strReq);
				
			}
	

		

		
			

			@Override
			public void onResponse(String response) {
				try {
				  
				    // New list on each reply so results never accumulate across requests.
				    transactions = new ArrayList<DownItem>();
				    
					JSONArray trans;
					// "null", "" and "[]" are rejected before parsing and report ELSE "No Record
					// Found User!" without touching AppData.
					if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
					    trans = new JSONArray(response);
					for (int i = 0; i < trans.length(); i++) {
						// Each element must contain all twelve keys read below. A missing one
						// makes getString throw, and the whole reply is reported as ERROR.
						JSONObject d = trans.getJSONObject(i);
						DownItem t = new DownItem();
						t.setUsername(d.getString("username"));
						t.setUname(d.getString("uname"));
						t.setAmountCharged(d.getString("amountcharged"));
						t.setMn(d.getString("mn"));
						t.setAmt(d.getString("amt"));
						t.setStatus(d.getString("status"));
						t.setProviderName(d.getString("providername"));
						t.setProviderType(d.getString("providertype"));
						t.setOptranid(d.getString("optranid"));
						t.setTimestamp(d.getString("timestamp"));
						t.setReqid(d.getString("reqid"));
						t.setTranid(d.getString("tranid"));
						transactions.add(t);	
					}
					// Published only after every element parsed, so a caller reading AppData on
					// DOWN sees a complete list.
					AppData.downlineTransactions = transactions;
		            listener.onResult("DOWN","Load");
					}
					else{
						listener.onResult("ELSE","No Record Found User!");
					}
				}

			     catch(Exception ex){
			    	 listener.onResult("ERROR","Something wrong happening!!");
			    	 if(AppConstants.isEnabled){
			    		 Log.e(TAG,ex.toString());
			    	 }
                     // Also reached when the body is a JSON object instead of an array.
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
				        // Maps 404, 500, 503 and 504 to their own messages. Any other code, or a
				        // failure with no server reply such as a timeout, gives
				        // ERROR_SERVER_TITLE.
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
				// Recorded on every error path, after the listener call.
				Logger.log(new Exception(lastRequest+" "+error.toString()));
			}	
		

}
