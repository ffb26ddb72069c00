/*
 * Reports a like or dislike post's result, or its failure.
 */
package com.LorvoVia.sdk.callback;

public interface Auto_i_goo_boo_post {
	void goo_boo_post_success(Object result);

	void goo_boo_post_failed();
}
