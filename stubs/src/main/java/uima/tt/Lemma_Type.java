// Stand-in for the host lexical analysis's UIMA JCas type uima.tt.Lemma (its _Type class), written
// by hand in the style of JCasGen for UIMA 2 from stubs/src/main/resources/uima/tt/TypeSystem.xml.
package uima.tt;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/** Feature codes and low-level access of uima.tt.Lemma. */
public class Lemma_Type extends TOP_Type {

    @SuppressWarnings("hiding")
    public final static int typeIndexID = Lemma.typeIndexID;

    @SuppressWarnings("hiding")
    public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uima.tt.Lemma");

    final Feature casFeat_key;
    final int casFeatCode_key;

    final Feature casFeat_isStopword;
    final int casFeatCode_isStopword;

    final Feature casFeat_partOfSpeech;
    final int casFeatCode_partOfSpeech;

    public String getKey(int addr) {
        if (featOkTst && casFeat_key == null)
            jcas.throwFeatMissing("key", "uima.tt.Lemma");
        return ll_cas.ll_getStringValue(addr, casFeatCode_key);
    }

    public void setKey(int addr, String v) {
        if (featOkTst && casFeat_key == null)
            jcas.throwFeatMissing("key", "uima.tt.Lemma");
        ll_cas.ll_setStringValue(addr, casFeatCode_key, v);
    }

    public boolean getIsStopword(int addr) {
        if (featOkTst && casFeat_isStopword == null)
            jcas.throwFeatMissing("isStopword", "uima.tt.Lemma");
        return ll_cas.ll_getBooleanValue(addr, casFeatCode_isStopword);
    }

    public void setIsStopword(int addr, boolean v) {
        if (featOkTst && casFeat_isStopword == null)
            jcas.throwFeatMissing("isStopword", "uima.tt.Lemma");
        ll_cas.ll_setBooleanValue(addr, casFeatCode_isStopword, v);
    }

    public int getPartOfSpeech(int addr) {
        if (featOkTst && casFeat_partOfSpeech == null)
            jcas.throwFeatMissing("partOfSpeech", "uima.tt.Lemma");
        return ll_cas.ll_getIntValue(addr, casFeatCode_partOfSpeech);
    }

    public void setPartOfSpeech(int addr, int v) {
        if (featOkTst && casFeat_partOfSpeech == null)
            jcas.throwFeatMissing("partOfSpeech", "uima.tt.Lemma");
        ll_cas.ll_setIntValue(addr, casFeatCode_partOfSpeech, v);
    }

    /** Internal: made by the framework when a JCas is set up on a CAS with this type. */
    public Lemma_Type(JCas jcas, Type casType) {
        super(jcas, casType);

        casFeat_key = jcas.getRequiredFeatureDE(casType, "key", "uima.cas.String", featOkTst);
        casFeatCode_key = (null == casFeat_key) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_key).getCode();

        casFeat_isStopword = jcas.getRequiredFeatureDE(casType, "isStopword", "uima.cas.Boolean", featOkTst);
        casFeatCode_isStopword = (null == casFeat_isStopword) ? JCas.INVALID_FEATURE_CODE
                : ((FeatureImpl) casFeat_isStopword).getCode();

        casFeat_partOfSpeech = jcas.getRequiredFeatureDE(casType, "partOfSpeech", "uima.cas.Integer", featOkTst);
        casFeatCode_partOfSpeech = (null == casFeat_partOfSpeech) ? JCas.INVALID_FEATURE_CODE
                : ((FeatureImpl) casFeat_partOfSpeech).getCode();
    }
}
