/*
 * Adds a list of train entries to the retcode and retdesc inherited from TicketResult. Each entry
 * pairs a presale date with its list of Preshell schedules.
 */
package com.pelneren.qkmedia.data;

import java.util.List;

public class TicketTrainResult extends TicketResult {
	public List<TicketTrain> list;

	@Override
	public String toString() {
		return "TicketTrainResult [list=" + list + "]";
	}

	/**
	 * An inner (non-static) class, so each instance is tied to an enclosing TicketTrainResult and
	 * can only be created through one.
	 */
	public class TicketTrain {
		public String preshellDate;
		public List<Preshell> preshellList;

		@Override
		public String toString() {
			// Nested lists print through List.toString, which calls Preshell.toString for each
			// element.
			return "TicketTrain [preshellDate=" + preshellDate
					+ ", preshellList=" + preshellList + "]";
		}
	}

	/**
	 * Also an inner class. Every value here, prices, times and seat count included, is a string,
	 * so callers must parse it before doing arithmetic or comparing numerically.
	 */
	public class Preshell {
		public String busNumber;
		public String busType;
		public String startCityName;
		public String startStationName;
		public String lastPlaceName;
		public String startTimestamp;
		public String lastTimestamp;
		public String distance;
		public String fullPrice;
		public String halfPrice;
		public String totalSeats;
		public String viaStation;
		public String scheduleId;
		public String belongPlaceName;

		@Override
		public String toString() {
			return "Preshell [busNumber=" + busNumber + ", busType=" + busType
					+ ", startCityName=" + startCityName
					+ ", startStationName=" + startStationName
					+ ", lastPlaceName=" + lastPlaceName + ", startTimestamp="
					+ startTimestamp + ", lastTimestamp=" + lastTimestamp
					+ ", distance=" + distance + ", fullPrice=" + fullPrice
					+ ", halfPrice=" + halfPrice + ", totalSeats="
					+ totalSeats + ", viaStation=" + viaStation
					+ ", scheduleId=" + scheduleId + ", belongPlaceName="
					+ belongPlaceName + "]";
		}
	}

}
