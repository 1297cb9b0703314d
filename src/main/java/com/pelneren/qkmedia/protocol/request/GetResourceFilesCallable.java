/*
 * Wraps the ProtocolManager singleton's getResourceFiles lookup for one URL as a Callable, so it
 * can run on an executor and its file list can be read through a Future.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class GetResourceFilesCallable implements
		Callable<ArrayList<String>> {

	String url = null;

	public GetResourceFilesCallable(String url) {
		super();
		this.url = url;
	}

	@Override
	public ArrayList<String> call() throws Exception {

		return ProtocolManager.getInstance().getResourceFiles(url);
	}

}
