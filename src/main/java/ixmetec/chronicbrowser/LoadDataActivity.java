/*
 * Declares two completion callbacks: one after downloading, one after loading data.
 */
package ixmetec.chronicbrowser;

public interface LoadDataActivity {
	void downloadFinished();

	void loadDataFinished();
}
