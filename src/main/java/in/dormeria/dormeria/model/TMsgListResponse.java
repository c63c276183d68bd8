/*
 * Parsed by JsonUtil.toObject2; result stays null when the answer has no result field.
 */
package in.dormeria.dormeria.model;

import java.util.List;

/**
 * A whole-list answer of the content server: {"result":[…]}.
 */
public class TMsgListResponse {
    private List<Lection> result;

    public List<Lection> getResult() {
        return result;
    }

    public void setResult(List<Lection> result) {
        this.result = result;
    }
}
