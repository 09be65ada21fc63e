/*
 * Holds one authenticated subject's user name, groups, authentication strength, login date, PGT
 * IOU and extra groups as plain mutable fields, filled either by the full constructor or by the
 * setters. The getters and setters store and return the same objects they are given, including
 * both arrays. toString renders the state as a multi-line, tab-indented report.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.Line;

import java.util.Date;

/**
 * The ECAS subject implementation. This EcasSubject stores the
 * user's details: the user name {@code getUser()}, the user groups {@code getGroups()},
 * login date {@code getLoginDate()}, authentication strength
 * {@code getStrength()}, the PGT IOU {@code getPgtIou()} and the extra groups
 * {@code getExtraGroups()}.
 * 
 */
final class EcasSubject implements EcasSubjectIntf {
	private String user = null;

	private String[] groups = null;

	private String strength = null;

	private Date loginDate = null;

	private String pgtIou = null;

	private String[] extraGroups = null;

	/**
	 * Leaves every field null, so callers fill it through the setters.
	 */
	EcasSubject() {

	}

	EcasSubject(String user, String[] groups, String strength, Date loginDate, String pgtIou, String[] extraGroups) {
		this.groups = groups;
		this.user = user;
		this.strength = strength;
		this.loginDate = loginDate;
		this.pgtIou = pgtIou;
		this.extraGroups = extraGroups;
	}

	@Override
	public String[] getGroups() {
		return groups;
	}

	@Override
	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public Date getLoginDate() {
		return loginDate;
	}

	@Override
	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	@Override
	public String getStrength() {
		return strength;
	}

	@Override
	public void setStrength(String strength) {
		this.strength = strength;
	}

	@Override
	public String getPgtIou() {
		return pgtIou;
	}

	@Override
	public void setPgtIou(String pgtIou) {
		this.pgtIou = pgtIou;
	}

	@Override
	public String[] getExtraGroups() {
		return extraGroups;
	}

	@Override
	public void setExtraGroups(String[] extraGroups) {
		this.extraGroups = extraGroups;
	}

	@Override
	public String toString() {
		// Builds the report line by line, and each line ends in Line.EOL. pgtIou is not included
		// in the output.
		StringBuffer sbuff = new StringBuffer();
		sbuff.append(super.toString()).append(" :").append(Line.EOL);
		sbuff.append("\t-user: ").append(user).append(Line.EOL);
		sbuff.append("\t-loginDate: ").append(loginDate).append(Line.EOL);
		sbuff.append("\t-strength: ").append(strength).append(Line.EOL);

		int i;

		// A null or zero-length array prints a single "none" line. Otherwise entries are numbered
		// from 1, so groups {"a","b"} print "-group (1): a" and "-group (2): b".
		if (null != groups && groups.length > 0) {
			for (i = 0; i < groups.length; i++) {
				sbuff.append("\t-group (").append(i + 1).append("): ").append(groups[i]).append(Line.EOL);
			}
		} else {
			sbuff.append("\t-groups: none").append(Line.EOL);
		}

		// Uses the same rule as for groups: none for null or empty, otherwise one numbered line
		// per entry.
		if (null != extraGroups && extraGroups.length > 0) {
			for (i = 0; i < extraGroups.length; i++) {
				sbuff.append("\t-extraGroups (").append(i + 1).append("): ").append(extraGroups[i]).append(Line.EOL);
			}
		} else {
			sbuff.append("\t-extraGroups: none").append(Line.EOL);
		}
		return sbuff.toString();
	}

}
