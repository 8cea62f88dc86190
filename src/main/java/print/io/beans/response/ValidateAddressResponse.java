/*
 * Reads an address validation reply into a validity flag, a reason, a score and, when present, a
 * proposed address. The score can be changed after parsing, and toString renders every field.
 */
package print.io.beans.response;

import org.json.JSONObject;

import print.io.beans.productvariants.ProposedAddress;

public class ValidateAddressResponse {
    public boolean isValid;
    public String reason;
    public int score;
    public ProposedAddress proposedAddress;
    
    public ValidateAddressResponse(JSONObject json){
        this.isValid = json.optBoolean("IsValid");
        this.reason = json.optString("Reason");
        // A missing or non-numeric "Score" reads as 0.
        this.score = json.optInt("Score");
        
        JSONObject proposedAddressJson = json.optJSONObject("ProposedAddress");
        // proposedAddress stays null when the reply has no "ProposedAddress" object, so callers
        // must check before using it.
        if (proposedAddressJson != null){
            this.proposedAddress = new ProposedAddress(proposedAddressJson);
        }
    }

    public ProposedAddress getProposedAddress() {
        return proposedAddress;
    }

    public String getReason() {
        return reason;
    }

    public int getScore() {
        return score;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Score is the only field with a setter here, so it is the one value callers can override
     * after parsing.
     */
    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "Result [isValid=" + isValid + ", reason=" + reason + ", score="
                + score + ", proposedAddress=" + proposedAddress + "]";
    }
}
