/*
 * Mutable holder of three public String fields, given defaults by the constructor.
 */
package org.elvinix.nepenthes.util;

public class WhereClauseJson {
    public WhereClauseJson(){
        this.WhereClause = "";
        // Index starts as the text "0", unlike the other two, which start empty.
        this.Index = "0";
        this.Step = "";
    }
	public String WhereClause;
	public String Index;
	public String Step;
}
