// Stand-in for the host lexical analysis's UIMA JCas type uima.tt.TokenAnnotation (its _Type
// class), written by hand in the style of JCasGen for UIMA 2 from
// stubs/src/main/resources/uima/tt/TypeSystem.xml.
package uima.tt;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/** Feature codes and low-level access of uima.tt.TokenAnnotation. */
public class TokenAnnotation_Type extends Annotation_Type {

    @SuppressWarnings("hiding")
    public final static int typeIndexID = TokenAnnotation.typeIndexID;

    @SuppressWarnings("hiding")
    public final static boolean featOkTst = JCasRegistry.getFeatOkTst("uima.tt.TokenAnnotation");

    final Feature casFeat_dictionaryMatch;
    final int casFeatCode_dictionaryMatch;

    final Feature casFeat_posTag;
    final int casFeatCode_posTag;

    final Feature casFeat_lemma;
    final int casFeatCode_lemma;

    public boolean getDictionaryMatch(int addr) {
        if (featOkTst && casFeat_dictionaryMatch == null)
            jcas.throwFeatMissing("dictionaryMatch", "uima.tt.TokenAnnotation");
        return ll_cas.ll_getBooleanValue(addr, casFeatCode_dictionaryMatch);
    }

    public void setDictionaryMatch(int addr, boolean v) {
        if (featOkTst && casFeat_dictionaryMatch == null)
            jcas.throwFeatMissing("dictionaryMatch", "uima.tt.TokenAnnotation");
        ll_cas.ll_setBooleanValue(addr, casFeatCode_dictionaryMatch, v);
    }

    public String getPosTag(int addr) {
        if (featOkTst && casFeat_posTag == null)
            jcas.throwFeatMissing("posTag", "uima.tt.TokenAnnotation");
        return ll_cas.ll_getStringValue(addr, casFeatCode_posTag);
    }

    public void setPosTag(int addr, String v) {
        if (featOkTst && casFeat_posTag == null)
            jcas.throwFeatMissing("posTag", "uima.tt.TokenAnnotation");
        ll_cas.ll_setStringValue(addr, casFeatCode_posTag, v);
    }

    public int getLemma(int addr) {
        if (featOkTst && casFeat_lemma == null)
            jcas.throwFeatMissing("lemma", "uima.tt.TokenAnnotation");
        return ll_cas.ll_getRefValue(addr, casFeatCode_lemma);
    }

    public void setLemma(int addr, int v) {
        if (featOkTst && casFeat_lemma == null)
            jcas.throwFeatMissing("lemma", "uima.tt.TokenAnnotation");
        ll_cas.ll_setRefValue(addr, casFeatCode_lemma, v);
    }

    /** Internal: made by the framework when a JCas is set up on a CAS with this type. */
    public TokenAnnotation_Type(JCas jcas, Type casType) {
        super(jcas, casType);

        casFeat_dictionaryMatch = jcas.getRequiredFeatureDE(casType, "dictionaryMatch", "uima.cas.Boolean", featOkTst);
        casFeatCode_dictionaryMatch = (null == casFeat_dictionaryMatch) ? JCas.INVALID_FEATURE_CODE
                : ((FeatureImpl) casFeat_dictionaryMatch).getCode();

        casFeat_posTag = jcas.getRequiredFeatureDE(casType, "posTag", "uima.cas.String", featOkTst);
        casFeatCode_posTag = (null == casFeat_posTag) ? JCas.INVALID_FEATURE_CODE
                : ((FeatureImpl) casFeat_posTag).getCode();

        casFeat_lemma = jcas.getRequiredFeatureDE(casType, "lemma", "uima.tt.Lemma", featOkTst);
        casFeatCode_lemma = (null == casFeat_lemma) ? JCas.INVALID_FEATURE_CODE
                : ((FeatureImpl) casFeat_lemma).getCode();
    }
}
