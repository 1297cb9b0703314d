/*
 * Adds a list of ticket cities to the retcode and retdesc inherited from TicketResult. Each city
 * can sort against another by short pinyin under Chinese collation.
 */
package com.pelneren.qkmedia.data;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TicketCityResult extends TicketResult {
	public List<TicketCity> list;

	@Override
	public String toString() {
		String res = "";
		// A null list leaves res empty and gives "TicketCityResult [list=]". Two cities give
		// "[TicketCity [...]][TicketCity [...]]" after "list=".
		for (int i = 0; list != null && i < list.size(); i++) {
			res += "[" + list.get(i).toString() + "]";
		}
		return "TicketCityResult [list=" + res + "]";
	}

	public static class TicketCity implements Comparable<TicketCity> {
		public String cityName;
		public String cityFullPinyin;
		public String cityShortPinyin;
		public String presell;
		public String province;
		public String provinceFullPinyin;
		public String provinceShortPinyin;
		public String disableBuyTicketTime; // 停止售票时间
		public String typeNo;
		public String status;
		
		/**
		 * The collator compares strings by the rules of Locale.CHINA rather than by raw char
		 * values. Each city object holds its own collator.
		 */
		Comparator cmp = Collator.getInstance(Locale.CHINA); 
	    @Override  
	    public int compareTo(TicketCity another) { 
	        // Ordering depends on cityShortPinyin alone, so two cities with the same short pinyin
	        // compare as 0 whatever their names.
	        return cmp.compare(this.cityShortPinyin, another.cityShortPinyin); 
	    } 
		
		@Override
		public String toString() {
			return "TicketCity [cityName=" + cityName + ", cityFullPinyin="
					+ cityFullPinyin + ", cityShortPinyin=" + cityShortPinyin
					+ ", presell=" + presell + ", province=" + province
					+ ", provinceFullPinyin=" + provinceFullPinyin
					+ ", provinceShortPinyin=" + provinceShortPinyin
					+ ", disableBuyTicketTime=" + disableBuyTicketTime
					+ ", typeNo=" + typeNo + ", status=" + status + "]";
		}
	}

}
