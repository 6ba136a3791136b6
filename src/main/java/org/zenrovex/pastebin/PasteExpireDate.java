/*
 * Maps each paste expiry choice to a short code string and a duration in seconds, with a reverse
 * lookup by seconds.
 */
package org.zenrovex.pastebin;

public enum PasteExpireDate {
	NEVER("N", -1),
	TEN_MINUTES("10M", 600),
	ONE_HOUR("1H", 3600),
	ONE_DAY("1D", 86400),
	ONE_WEEK("1W", 604800),
	TWO_WEEKS("2W", 1209600),
	ONE_MONTH("1M", -1);
	
	private String val;
	private int timeSeconds;
	
	private PasteExpireDate(String val, int timeSeconds) {
		this.val = val;
		this.timeSeconds = timeSeconds;
	}
	
	public String getValue() {
		return val;
	}
	
	/**
	 * Returns the first match in declaration order, so -1 yields NEVER; an unmatched value such as
	 * 60 falls through to ONE_MONTH.
	 */
	public static PasteExpireDate getExpireDate(int expireDateSeconds) {
		for(PasteExpireDate date : PasteExpireDate.values())
			if(date.timeSeconds == expireDateSeconds)
				return date;
		
		return ONE_MONTH;
	}
	
}
