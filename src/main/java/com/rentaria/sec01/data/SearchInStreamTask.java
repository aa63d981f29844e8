/*
 * Runs a SearchInStream scan on an AsyncTask background thread and routes each collected value to
 * this class's onMatch, which subclasses implement. The inner SearchImpl forwards its callback to
 * the enclosing task. doInBackground encodes the prefix, runs the search and closes the stream.
 */
package com.rentaria.sec01.data;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/*  非同期ストリームからの検索および処理
 *
 *  指定した入力ストリームに対し、非同期条件検索を行う。
 *  粒度の小さい処理に対して使う。
 */
public class SearchInStreamTask
		extends AsyncTask<Void, Integer, Void>
{
	InputStream input;
	SearchImpl impl;

	final String prefix;
	final byte endByte;
	final int limit;

	//-----------------------------------------------------------------------
	//  Creation and destruction
	//-----------------------------------------------------------------------
	public SearchInStreamTask(InputStream input, byte[] buf, String prefix, byte endByte, int limit)
	{
		this.prefix = prefix;
		this.endByte = endByte;
		this.limit = limit;
		this.input = input;
		// The buffer is handed to the searcher, which refills it on each read.
		impl = new SearchImpl(input, buf);
	}

	class SearchImpl  extends SearchInStream
	{
		public String result = null;

		public SearchImpl(InputStream input, byte[] buf) {
			super(input, buf);
		}

		@Override
		protected boolean onMatch(byte[] result, int resultLength, boolean ended) {
			// Forwards to the task's onMatch, which replaces the base default of stopping after
			// the first value.
			return SearchInStreamTask.this.onMatch(result, resultLength, ended);
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The input is closed however the search ends.
		try (InputStream in = input) {
			// getBytes() uses the platform default charset, so the prefix is matched as those
			// bytes.
			impl.search(prefix.getBytes(), endByte, limit);
		}
		catch (IOException e) {
			// A read failure ends the search; it is only printed, and the task still finishes
			// normally.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
	}


	//-----------------------------------------------------------------------
	//  Methods for sub-class implementation
	//-----------------------------------------------------------------------
	// 一致検出時コールバック。サブクラスで実装する。
	// true を返すとそれ以上の検索は行わない。
	protected boolean onMatch(byte[] result, int resultLength, boolean ended)
	{
		// By default the scan keeps going, so every value up to the end of the stream is reported.
		return false;
	}
}
