package com.lansavo.app.interfaces;

/** A body-map fragment tells its activity that the sex chosen elsewhere needs the other figure. */
public interface FragmentCallListener {
	void transfermsg();
}
