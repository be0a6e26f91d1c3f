// Stand-in for the host lexical analysis's UIMA JCas type uima.tt.Lemma, written by hand in the
// style of JCasGen for UIMA 2 from stubs/src/main/resources/uima/tt/TypeSystem.xml.
package uima.tt;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.cas.TOP_Type;

/** A dictionary entry. */
public class Lemma extends TOP {

    @SuppressWarnings("hiding")
    public final static int typeIndexID = JCasRegistry.register(Lemma.class);

    @SuppressWarnings("hiding")
    public final static int type = typeIndexID;

    @Override
    public int getTypeIndexID() {
        return typeIndexID;
    }

    /** Never called. */
    protected Lemma() {
    }

    /** Internal: used by the framework to make the Java cover of a CAS feature structure. */
    public Lemma(int addr, TOP_Type type) {
        super(addr, type);
    }

    public Lemma(JCas jcas) {
        super(jcas);
    }

    // key: the base form

    public String getKey() {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_key == null)
            jcasType.jcas.throwFeatMissing("key", "uima.tt.Lemma");
        return jcasType.ll_cas.ll_getStringValue(addr, ((Lemma_Type) jcasType).casFeatCode_key);
    }

    public void setKey(String v) {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_key == null)
            jcasType.jcas.throwFeatMissing("key", "uima.tt.Lemma");
        jcasType.ll_cas.ll_setStringValue(addr, ((Lemma_Type) jcasType).casFeatCode_key, v);
    }

    // isStopword: true for a stop word

    public boolean getIsStopword() {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_isStopword == null)
            jcasType.jcas.throwFeatMissing("isStopword", "uima.tt.Lemma");
        return jcasType.ll_cas.ll_getBooleanValue(addr, ((Lemma_Type) jcasType).casFeatCode_isStopword);
    }

    public void setIsStopword(boolean v) {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_isStopword == null)
            jcasType.jcas.throwFeatMissing("isStopword", "uima.tt.Lemma");
        jcasType.ll_cas.ll_setBooleanValue(addr, ((Lemma_Type) jcasType).casFeatCode_isStopword, v);
    }

    // partOfSpeech: coarse part of speech as an ordinal (see the type system description)

    public int getPartOfSpeech() {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_partOfSpeech == null)
            jcasType.jcas.throwFeatMissing("partOfSpeech", "uima.tt.Lemma");
        return jcasType.ll_cas.ll_getIntValue(addr, ((Lemma_Type) jcasType).casFeatCode_partOfSpeech);
    }

    public void setPartOfSpeech(int v) {
        if (Lemma_Type.featOkTst && ((Lemma_Type) jcasType).casFeat_partOfSpeech == null)
            jcasType.jcas.throwFeatMissing("partOfSpeech", "uima.tt.Lemma");
        jcasType.ll_cas.ll_setIntValue(addr, ((Lemma_Type) jcasType).casFeatCode_partOfSpeech, v);
    }
}
