/*
 * Holds one server record: module type, update time in ms and image URL. parseJson turns a JSON
 * array reply into a list; null input gives null, and an element missing ModuleID, InsertDate or
 * FilePath throws JSONException.
 */
package com.caltedor.girondeconduite.data_loader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module {

	private ModuleType type;
	private  long dateUpdate;
	private String filePath;
	
	
	public Module( int modulId, long dateUpdate, String filePath) {
		// getByCode returns null for an unknown id, so type can be null.
		type = ModuleType.getByCode(modulId);
		this.dateUpdate = dateUpdate;
		this.filePath = filePath;
	}
	
	public ModuleType getType() {
		return type;
	}
	
	public long getDateUpdate() {
		return dateUpdate;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public static List<Module> parseJson(String stringJson) throws JSONException{
		List<Module> listModules=null;
		
		if(stringJson != null) 
		{
			listModules=new ArrayList<Module>();
			JSONArray listJsonModules = new JSONArray(stringJson);
            if (listJsonModules != null)
            {
            	for (int i = 0; i < listJsonModules.length(); i++) 
            	{

            		JSONObject jsonModule = listJsonModules.getJSONObject(i);
            		// InsertDate is in seconds and times 1000 gives ms, e.g. 1500 becomes 1500000,
            		// the unit ImageDownloadTask compares and stores.
            		listModules.add(new Module(jsonModule.getInt("ModuleID"), jsonModule.getLong("InsertDate") * 1000, jsonModule.getString("FilePath")));
            	}  
            }
		}
		
		return listModules;	
	}
}
