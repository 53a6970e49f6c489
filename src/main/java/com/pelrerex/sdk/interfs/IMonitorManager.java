/*
 * Contract for monitoring operations. Its constants assign one short per operation, from 2000
 * through 2026. Its methods log in, start and stop collection, open and close real-time and raw
 * data views, and read electr and collection status. The methods that take a timeout return
 * nothing, while each Syn variant takes no arguments and returns a boolean instead.
 */
package com.pelrerex.sdk.interfs;

public interface IMonitorManager {
	/**
	 * Codes are consecutive from 2000 and do not overlap the 1000-range codes in IDeviceManager.
	 */
	short METHOD_AUTO_START_SET=2000;
	short METHOD_AUTO_START_GET=2001;
	short METHOD_SLEEP_STATUS=2002;
	short METHOD_COLLECT_STATUS=2003;
	short METHOD_COLLECT_START=2004;
	short METHOD_COLLECT_STOP=2005;
	short METHOD_REALTIME_DATA_OPEN=2006;
	short METHOD_REALTIME_DATA_CLOSE=2007;
	short METHOD_REALTIME_DATA=2008;
	short METHOD_ELECTR_GET=2009;
	short METHOD_RAW_DATA_OPEN=2010;
	short METHOD_RAW_DATA_CLOSE=2011;
	short METHOD_RAW_DATA=2012;
	short METHOD_WARNNING_LOW_ELECTR_CLOSE=2013;
	short METHOD_SYNC_DATA=2014;
	short METHOD_QUERY_SUMMARY=2015;
	short METHOD_QUERY_DETAIL=2016;
	short METHOD_ENVIRONMENT_DATA_GET=2017;
	short METHOD_ALARM_SET=2018;
	short METHOD_ALARM_GET=2019;
	short METHOD_CLOCK_SET=2020;
	short METHOD_CLOCK_GET=2021;
	short METHOD_EXCEPTION_STATE = 2022;
	short METHOD_BP_ALARM_SET = 2023;
	short METHOD_BP_ALARM_GET = 2024;
	short METHOD_OUT_OF_BED_ALARM_SET = 2025;
	short METHOD_OUT_OF_BED_ALARM_GET = 2026;

	void login(String id, int timeout, int os, int timeout2);
	
	void collectStart(int timeout);
	boolean collectStartSyn();
	
	void electrGet(int timeout);
	
	void realDataView(int timeout);
	boolean realDataViewSyn();
	void realDataStopView(int timeout);
	boolean realDataStopViewSyn();
	
	void collectStop(int timeout);
	boolean collectStopSyn();
	
	void collectStatusGet(int timeout);
	
	void startSeeRawData(int timeout);
	void stopSeeRawData(int timeout);


}
