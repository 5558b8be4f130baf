/*
 * Carries one chat message with its sender side, text, voice reference, time and attached FAQ
 * list. Equality and hashing rest on id alone, so copies of the same server message match in sets
 * and list lookups.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

/**
 * 在线客服的一条会话。time 为秒；source 标明消息来自用户还是客服。
 * 同一 id 的服务器消息视为同一条，本地新建的消息(id 为 0)只与自身相等。
 */
public class ConversationInfo {

	private int id;
	private int memberId;
	private String source;
	private String contents;
	private String voices;
	private long time;
	private List<ZaixiankefuFaq> faqs;

	public int getId() {
		return id;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getVoices() {
		return voices;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<ZaixiankefuFaq> getFaqs() {
		return faqs;
	}

	public void setFaqs(List<ZaixiankefuFaq> faqs) {
		this.faqs = faqs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConversationInfo)) {
			return false;
		}
		ConversationInfo other = (ConversationInfo) o;
		// The id != 0 check keeps distinct unsaved messages apart: two new messages that both have
		// id 0 differ, while any two with id 12 are equal.
		return id != 0 && id == other.id;
	}

	@Override
	public int hashCode() {
		// Hashing on id alone keeps equal messages in the same hash bucket.
		return id;
	}

	@Override
	public String toString() {
		return "ConversationInfo{id=" + id + ", memberId=" + memberId + ", source=" + source
				+ ", contents=" + contents + ", voices=" + voices + ", time=" + time + "}";
	}
}
