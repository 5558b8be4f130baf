/*
 * Result bean for a racing match: a groupStatus and state code plus a nested MatchRankBean with
 * the finishing order, prize text, elapsed time and a description. The outer toString embeds the
 * inner bean's toString, so logging a HorseResult also prints the whole rank.
 */
package com.bradetec.kingmo.bean.racing;

public class HorseResult {

    private int groupStatus;
    private int state;
    private MatchRankBean matchRank;

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public MatchRankBean getMatchRank() {
        return matchRank;
    }

    public void setMatchRank(MatchRankBean matchRank) {
        this.matchRank = matchRank;
    }

    /**
     * A null matchRank prints as "null" in the text.
     */
    @Override
    public String toString() {
        return "HorseResult{" +
                "groupStatus=" + groupStatus +
                ", state=" + state +
                ", matchRank=" + matchRank +
                '}';
    }

    /**
     * Static nested class, so it can be built and filled on its own without an enclosing
     * HorseResult instance.
     */
    public static class MatchRankBean {

        private int order;
        /**
         * Text, unlike order and elapsedTime, which are ints that read 0 until set.
         */
        private String prizeInfo;
        private int elapsedTime;
        private String description;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getPrizeInfo() {
            return prizeInfo;
        }

        public void setPrizeInfo(String prizeInfo) {
            this.prizeInfo = prizeInfo;
        }

        public int getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(int elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // Labels prizeInfo as prize in the text and wraps both strings in single quotes, so an
            // empty value still shows as ''.
            return "MatchRankBean{" +
                    "order=" + order +
                    ", prize='" + prizeInfo + '\'' +
                    ", elapsedTime=" + elapsedTime +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
