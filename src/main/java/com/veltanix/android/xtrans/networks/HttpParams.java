/*
 * Collects query parameters under sorted keys and joins them into one query string. Each value is
 * encoded while the keys are not.
 */
package com.veltanix.android.xtrans.networks;

import java.util.Iterator;
import java.util.TreeMap;

public class HttpParams {
	
	/**
	 * A TreeMap, so getQueryString emits keys in sorted order.
	 */
	private TreeMap<String,HttpValues> mParams;
	
	public HttpParams(){
		mParams = new TreeMap<String,HttpValues>();
	}
	
	public void put(String key, HttpValues values){
		// The first put for a key wins; later puts with the same key are ignored.
		if(!mParams.containsKey(key)){
			mParams.put(key, values);
		}
	}
	
	public HttpValues get(String key){
		return mParams.containsKey(key) ? mParams.get(key) : null;
	}
	
	public boolean containsKey(String key) {
		return mParams.containsKey(key);
	}
	
	public String getQueryString(){
		if(mParams.size() == 0) return "";
		
		StringBuffer sb = new StringBuffer();
		int size = mParams.size();
		int i=0;
		
		for(String key : mParams.keySet()){
			HttpValues values = mParams.get(key);
			if(values != null){
				// Example: a→[x,y], b→empty gives "a=x&a=y&b=".
				if(values.isEmpty()){
					sb.append(key + "=");
				} else {
					for(Iterator<String> iter = values.getAll().iterator(); iter.hasNext();){
						sb.append(key + "=" + EncodeUtil.encode(iter.next()));
						if(iter.hasNext()) sb.append("&");
					}
				}
			} else {
				sb.append(key + "=");
			}
			
			
			// Adds "&" between keys but not after the last.
			if(i!=size-1) sb.append("&");
			i++;
		}
		return sb.toString();
	}
}
