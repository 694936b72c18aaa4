/*
 * Stand-in for the afinal library's AjaxCallBack (afinal can't be had from a registry): what
 * FinalHttp calls, on the main thread, when a request ends.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public void onLoading(long count, long current) {
	}

	public AjaxCallBack<T> progress(boolean progress, int rate) {
		return this;
	}
}
