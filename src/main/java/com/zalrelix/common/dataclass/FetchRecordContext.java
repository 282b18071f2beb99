/*
 * Tracks a fetch across a list of record types. mTypeCurrent walks the type list, and each type
 * has its own last-fetch flag, timestamp and _SyncupCounts at the same index.
 * calculateSumSyncupCounts adds the per-type counters into a new object. reset rewinds to the
 * first type for another pass.
 */
package com.zalrelix.common.dataclass;

import java.io.Serializable;

public class FetchRecordContext implements Serializable {
	private static final long serialVersionUID = 3705962671481198431L;
	
	public int[] mTypes;
	public int mTypeNumber;
	public int mTypeCurrent;
	public boolean[] mLasttimefetch_flags;
	public long[] mLasttimefetch_tss;
	private _SyncupCounts[] mSyncupCounts;
	
	public FetchRecordContext() {
		// The default list covers types 1 through 15, giving fifteen slots in every per-type
		// array.
		mTypes = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
		mTypeNumber = mTypes.length;
		mTypeCurrent = 0;
		
		mLasttimefetch_flags = new boolean[mTypeNumber];
		mLasttimefetch_tss = new long[mTypeNumber];
		mSyncupCounts = new _SyncupCounts[mTypeNumber];
		
		for(int i=0; i<mTypeNumber; i++) {
			mLasttimefetch_flags[i] = false;
			mLasttimefetch_tss[i] = 0;
			mSyncupCounts[i] = new _SyncupCounts();
		}
	}
	
	public FetchRecordContext(int[] types) {
		// The caller's array is kept, not copied, and its length fixes the size of the per-type
		// arrays for the object's lifetime.
		mTypes = types;
		mTypeNumber = mTypes.length;
		mTypeCurrent = 0;
		
		mLasttimefetch_flags = new boolean[mTypeNumber];
		mLasttimefetch_tss = new long[mTypeNumber];
		mSyncupCounts = new _SyncupCounts[mTypeNumber];
		
		for(int i=0; i<mTypeNumber; i++) {
			mLasttimefetch_flags[i] = false;
			mLasttimefetch_tss[i] = 0;
			mSyncupCounts[i] = new _SyncupCounts();
		}
	}
	
	/**
	 * Flags and counters are cleared, but mLasttimefetch_tss keeps its values, so the last fetch
	 * times survive a reset.
	 */
	public void reset() {
		mTypeCurrent = 0;
		for(int i=0; i<mTypeNumber; i++) {
			mLasttimefetch_flags[i] = false;
			mSyncupCounts[i].reset();
		}
	}
	
	public _SyncupCounts getSyncupCounts(int i) {
		// Only indexes at or past the type count give null; a negative index throws.
		if(i>=mTypeNumber)
			return null;
		return mSyncupCounts[i];
	}
	
	public _SyncupCounts getCurrentSyncupCounts() {
		if(mTypeCurrent>=mTypeNumber)
			return null;
		return mSyncupCounts[mTypeCurrent];
	}
	
	public _SyncupCounts calculateSumSyncupCounts() {
		_SyncupCounts r_cc = new _SyncupCounts();
		for(int i=0; i<mSyncupCounts.length; i++) {
			r_cc.mCount_Total += mSyncupCounts[i].mCount_Total;
			r_cc.mCount_OK += mSyncupCounts[i].mIndex;
			r_cc.mCount_Failure += mSyncupCounts[i].mCount_Failure;
		}
		return r_cc;
	}
	
	public class _SyncupCounts implements Serializable {
		private static final long serialVersionUID = 1275749585376504914L;
		public int mCount_Total = 0;
		public int mIndex = 0;
		public int mCount_OK = 0;
		public int mCount_Failure = 0;
		public boolean isLastBatch = false;
		
		public void reset() {
			mCount_Total = 0;
			mIndex = 0;
			mCount_OK = 0;
			mCount_Failure = 0;
			isLastBatch = false;
		}
	}
}
