/*
 * A plain pair of public key and value strings with no behaviour. Both start as null.
 */
package app.survey.model2;

public class KeyValue {

    public String key;
    public String value;

}
