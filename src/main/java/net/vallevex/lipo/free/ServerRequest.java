/*
 * Collects the form fields of one map-server request as name/value pairs for the URL-encoded POST
 * body. The first field is always cmd with the given name. An "update" command also gets nolimit=1
 * when ValleVexActivity.instance.loadAll is set. addParam appends further fields, and duplicates
 * are allowed.
 */
package net.vallevex.lipo.free;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class ServerRequest {
	private ModellActivity activity;
	public List params;
	private String fileName;
	protected String filePath;
	
	public ServerRequest(ModellActivity activity, String name){
		this.activity = activity;
		this.fileName = null;
		this.params = new ArrayList(2);
		
		addParam("cmd", name);
		if ((name.equals("update")) && (ValleVexActivity.instance.loadAll))
			addParam("nolimit", "1");
	}

	public final void addParam(String name, String value){
		this.params.add(new BasicNameValuePair(name, value));
	}
}
