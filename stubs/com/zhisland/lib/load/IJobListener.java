package com.zhisland.lib.load;

/**
 * Small replacement for the outside job listener (not served by any registry).
 */
public interface IJobListener {

	void onJobSuccess();

	void onJobFail(Exception e);
}
