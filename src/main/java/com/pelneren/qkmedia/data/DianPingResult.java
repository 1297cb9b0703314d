/*
 * Models a search result as a list of businesses plus count, total_count, status and an error
 * object, with Business as the record for each entry. Every member is a plain getter or setter
 * over a private field, with no validation or conversion, so whatever fills the object decides its
 * values. Lists are stored and returned by reference, so changes made through a returned list show
 * up in the result itself.
 */
package com.pelneren.qkmedia.data;

import java.util.List;

public class DianPingResult {

	/**
	 * Each element is an instance of the inner Business class. Like every object field here, it
	 * stays null until its setter is called.
	 */
	private List<Business> businesses;
	/**
	 * count and total_count are independent ints. Nothing here keeps count equal to the size of
	 * businesses or no larger than total_count.
	 */
	private int count;
	private Error error;
	private String status;
	private int total_count;
	
	


	/**
	 * Business is a non-static inner class, so each instance holds a reference to an enclosing
	 * DianPingResult. Code outside this class must create it as result.new Business().
	 */
	public class Business {
		private String address;
		/**
		 * avg_price is an int, while avg_rating and the score fields are floats, so ratings keep
		 * their fractions but prices are whole numbers.
		 */
		private int avg_price;

		private float avg_rating;
		private String branch_name;
		private int business_id;
		private String business_url;
		/**
		 * categories and regions are lists of plain strings. Their getters return the same list
		 * objects that were set, or null before that.
		 */
		private List<String> categories;
		private String city;

		private String coupon_description;
		private int coupon_id;
		private String coupon_url;
		private int deal_count;
		/**
		 * deals holds Deals objects, and deal_count is a separate int that nothing here ties to
		 * the size of that list.
		 */
		private List<Deals> deals;
		private int decoration_grade;

		private float decoration_score;
		/**
		 * distance is a whole-number int, and no unit is applied or converted here.
		 */
		private int distance;
		/**
		 * has_coupon, has_deal and has_online_reservation are ints, not booleans, and this class
		 * does not interpret their values.
		 */
		private int has_coupon;
		private int has_deal;
		private int has_online_reservation;

		/**
		 * A float keeps about seven significant digits, so a coordinate such as 121.47370 is held
		 * only to roughly the fifth decimal place, because the spacing between floats near 121 is
		 * about 0.0000076.
		 */
		private float latitude;
		private float longitude;
		private String name;

		private String online_reservation_url;
		private int photo_count;
		private String photo_list_url;
		/**
		 * photo_url and s_photo_url, like rating_img_url and rating_s_img_url, are separate
		 * strings, and nothing here derives one from the other.
		 */
		private String photo_url;
		private int product_grade;
		private float product_score;

		private String rating_img_url;
		private String rating_s_img_url;
		private List<String> regions;
		private int review_count;

		private String review_list_url;
		private String s_photo_url;
		private int service_grade;
		private float service_score;
		private String telephone;
		
		public String getAddress() {
			return address;
		}
		public int getAvg_price() {
			return avg_price;
		}
		public float getAvg_rating() {
			return avg_rating;
		}
		public String getBranch_name() {
			return branch_name;
		}
		public int getBusiness_id() {
			return business_id;
		}
		public String getBusiness_url() {
			return business_url;
		}
		public List<String> getCategories() {
			return categories;
		}
		public String getCity() {
			return city;
		}
		public String getCoupon_description() {
			return coupon_description;
		}
		public int getCoupon_id() {
			return coupon_id;
		}
		public String getCoupon_url() {
			return coupon_url;
		}
		public int getDeal_count() {
			return deal_count;
		}
		public List<Deals> getDeals() {
			return deals;
		}
		public int getDecoration_grade() {
			return decoration_grade;
		}
		public float getDecoration_score() {
			return decoration_score;
		}
		public int getDistance() {
			return distance;
		}
		public int getHas_coupon() {
			return has_coupon;
		}
		public int getHas_deal() {
			return has_deal;
		}
		public int getHas_online_reservation() {
			return has_online_reservation;
		}
		public float getLatitude() {
			return latitude;
		}
		public float getLongitude() {
			return longitude;
		}
		public String getName() {
			return name;
		}
		public String getOnline_reservation_url() {
			return online_reservation_url;
		}
		public int getPhoto_count() {
			return photo_count;
		}
		public String getPhoto_list_url() {
			return photo_list_url;
		}
		public String getPhoto_url() {
			return photo_url;
		}
		public int getProduct_grade() {
			return product_grade;
		}
		public float getProduct_score() {
			return product_score;
		}
		public String getRating_img_url() {
			return rating_img_url;
		}
		public String getRating_s_img_url() {
			return rating_s_img_url;
		}
		public List<String> getRegions() {
			return regions;
		}
		public int getReview_count() {
			return review_count;
		}
		public String getReview_list_url() {
			return review_list_url;
		}
		public String getS_photo_url() {
			return s_photo_url;
		}
		public int getService_grade() {
			return service_grade;
		}
		public float getService_score() {
			return service_score;
		}
		public String getTelephone() {
			return telephone;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public void setAvg_price(int avg_price) {
			this.avg_price = avg_price;
		}
		public void setAvg_rating(float avg_rating) {
			this.avg_rating = avg_rating;
		}
		public void setBranch_name(String branch_name) {
			this.branch_name = branch_name;
		}
		public void setBusiness_id(int business_id) {
			this.business_id = business_id;
		}
		public void setBusiness_url(String business_url) {
			this.business_url = business_url;
		}
		public void setCategories(List<String> categories) {
			this.categories = categories;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public void setCoupon_description(String coupon_description) {
			this.coupon_description = coupon_description;
		}
		public void setCoupon_id(int coupon_id) {
			this.coupon_id = coupon_id;
		}
		public void setCoupon_url(String coupon_url) {
			this.coupon_url = coupon_url;
		}
		public void setDeal_count(int deal_count) {
			this.deal_count = deal_count;
		}
		public void setDeals(List<Deals> deals) {
			this.deals = deals;
		}
		public void setDecoration_grade(int decoration_grade) {
			this.decoration_grade = decoration_grade;
		}
		public void setDecoration_score(float decoration_score) {
			this.decoration_score = decoration_score;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public void setHas_coupon(int has_coupon) {
			this.has_coupon = has_coupon;
		}
		public void setHas_deal(int has_deal) {
			this.has_deal = has_deal;
		}
		public void setHas_online_reservation(int has_online_reservation) {
			this.has_online_reservation = has_online_reservation;
		}
		public void setLatitude(float latitude) {
			this.latitude = latitude;
		}
		public void setLongitude(float longitude) {
			this.longitude = longitude;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setOnline_reservation_url(String online_reservation_url) {
			this.online_reservation_url = online_reservation_url;
		}
		public void setPhoto_count(int photo_count) {
			this.photo_count = photo_count;
		}
		public void setPhoto_list_url(String photo_list_url) {
			this.photo_list_url = photo_list_url;
		}
		public void setPhoto_url(String photo_url) {
			this.photo_url = photo_url;
		}
		public void setProduct_grade(int product_grade) {
			this.product_grade = product_grade;
		}
		public void setProduct_score(float product_score) {
			this.product_score = product_score;
		}
		public void setRating_img_url(String rating_img_url) {
			this.rating_img_url = rating_img_url;
		}
		public void setRating_s_img_url(String rating_s_img_url) {
			this.rating_s_img_url = rating_s_img_url;
		}
		public void setRegions(List<String> regions) {
			this.regions = regions;
		}
		public void setReview_count(int review_count) {
			this.review_count = review_count;
		}
		public void setReview_list_url(String review_list_url) {
			this.review_list_url = review_list_url;
		}
		public void setS_photo_url(String s_photo_url) {
			this.s_photo_url = s_photo_url;
		}
		public void setService_grade(int service_grade) {
			this.service_grade = service_grade;
		}
		public void setService_score(float service_score) {
			this.service_score = service_score;
		}
		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that modifies it changes this
	 * result.
	 */
	public List<Business> getBusinesses() {
		return businesses;
	}

	public int getCount() {
		return count;
	}

	public Error getError() {
		return error;
	}

	public String getStatus() {
		return status;
	}

	public int getTotal_count() {
		return total_count;
	}

	/**
	 * Stores the given reference as it is. After a null argument, getBusinesses returns null.
	 */
	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
	
}
