/*
 * Parsed by JsonUtil.toObject. The single page of rows sits inside result, which stays null when
 * the answer lacks it, so callers must check both the response and its result.
 */
package in.dormeria.dormeria.model;

import java.util.List;

/**
 * A paged answer of the content server: {"result":{"currPage":P,"totalNum":N,"dataList":[…]}}.
 */
public class TMsgResponse {
    private Page result;

    public Page getResult() {
        return result;
    }

    public void setResult(Page result) {
        this.result = result;
    }

    /**
     * Fields absent from the answer keep their defaults: 0 for the numbers and null for dataList.
     */
    public static class Page {
        private int currPage;
        private int totalNum;
        private List<Lection> dataList;

        public int getCurrPage() {
            return currPage;
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public List<Lection> getDataList() {
            return dataList;
        }

        public void setDataList(List<Lection> dataList) {
            this.dataList = dataList;
        }
    }
}
