/*
 * Adds a list of ticket destinations to the retcode and retdesc inherited from TicketResult. Each
 * destination can sort against another by the short pinyin of its place name under Chinese
 * collation.
 */
package com.pelneren.qkmedia.data;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TicketDestinationResult extends TicketResult {
	public List<TicketDestination> list;

	@Override
	public String toString() {
		// The list's own toString brackets the elements and calls each destination's toString, and
		// a null list prints as "null".
		return "TicketCityResult [destinations=" + list + "]";
	}

	public static class TicketDestination implements Comparable<TicketDestination>{
		public String lastPlaceName;
		public String lastPlaceShortPinyin;
		public String lastPlaceFullPinyin;
		public String province;
		public String provinceFullPinyin;
		public String provinceShortPinyin;
		public String belongCityName;
		public String belongCityFullPinyin;
		public String belongCityShortPinyin;
		
		/**
		 * The collator compares strings by the rules of Locale.CHINA rather than by raw char
		 * values. Each destination holds its own collator.
		 */
		Comparator cmp = Collator.getInstance(Locale.CHINA); 
	    @Override  
	    public int compareTo(TicketDestination another) { 
	        // Ordering depends on lastPlaceShortPinyin alone, so two destinations with the same
	        // short pinyin compare as 0 even when their provinces differ.
	        return cmp.compare(this.lastPlaceShortPinyin, another.lastPlaceShortPinyin); 
	    } 

		@Override
		public String toString() {
			return "TicketDestination [lastPlaceName=" + lastPlaceName
					+ ", lastPlaceShortPinyin=" + lastPlaceShortPinyin
					+ ", lastPlaceFullPinyin=" + lastPlaceFullPinyin
					+ ", province=" + province + ", provinceFullPinyin="
					+ provinceFullPinyin + ", provinceShortPinyin="
					+ provinceShortPinyin + ", belongCityName="
					+ belongCityName + ", belongCityFullPinyin="
					+ belongCityFullPinyin + ", belongCityShortPinyin="
					+ belongCityShortPinyin + "]";
		}
	}

}
