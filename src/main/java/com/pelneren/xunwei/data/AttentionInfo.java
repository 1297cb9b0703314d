/*
 * Pairs a User with a FlavorInfo, and toString prints both through their own toString methods.
 */
package com.pelneren.xunwei.data;

public class AttentionInfo {
  public User user;

  public FlavorInfo least_flavor;

@Override
public String toString() {
	return "AttentionInfo{" +
			"user=" + user +
			", least_flavor=" + least_flavor +
			'}';
}
}
