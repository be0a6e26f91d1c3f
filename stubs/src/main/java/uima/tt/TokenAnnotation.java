// Stand-in for the host lexical analysis's UIMA JCas type uima.tt.TokenAnnotation, written by hand
// in the style of JCasGen for UIMA 2 from stubs/src/main/resources/uima/tt/TypeSystem.xml.
package uima.tt;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** A token of the document text. */
public class TokenAnnotation extends Annotation {

    @SuppressWarnings("hiding")
    public final static int typeIndexID = JCasRegistry.register(TokenAnnotation.class);

    @SuppressWarnings("hiding")
    public final static int type = typeIndexID;

    @Override
    public int getTypeIndexID() {
        return typeIndexID;
    }

    /** Never called. */
    protected TokenAnnotation() {
    }

    /** Internal: used by the framework to make the Java cover of a CAS feature structure. */
    public TokenAnnotation(int addr, TOP_Type type) {
        super(addr, type);
    }

    public TokenAnnotation(JCas jcas) {
        super(jcas);
    }

    public TokenAnnotation(JCas jcas, int begin, int end) {
        super(jcas);
        setBegin(begin);
        setEnd(end);
    }

    // dictionaryMatch: true when the token was found in the dictionary

    public boolean getDictionaryMatch() {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_dictionaryMatch == null)
            jcasType.jcas.throwFeatMissing("dictionaryMatch", "uima.tt.TokenAnnotation");
        return jcasType.ll_cas.ll_getBooleanValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_dictionaryMatch);
    }

    public void setDictionaryMatch(boolean v) {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_dictionaryMatch == null)
            jcasType.jcas.throwFeatMissing("dictionaryMatch", "uima.tt.TokenAnnotation");
        jcasType.ll_cas.ll_setBooleanValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_dictionaryMatch, v);
    }

    // posTag: part-of-speech tag of the token; null when not tagged

    public String getPosTag() {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_posTag == null)
            jcasType.jcas.throwFeatMissing("posTag", "uima.tt.TokenAnnotation");
        return jcasType.ll_cas.ll_getStringValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_posTag);
    }

    public void setPosTag(String v) {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_posTag == null)
            jcasType.jcas.throwFeatMissing("posTag", "uima.tt.TokenAnnotation");
        jcasType.ll_cas.ll_setStringValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_posTag, v);
    }

    // lemma: dictionary entry of the token; null when it has none

    public Lemma getLemma() {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_lemma == null)
            jcasType.jcas.throwFeatMissing("lemma", "uima.tt.TokenAnnotation");
        return (Lemma) (jcasType.ll_cas.ll_getFSForRef(
                jcasType.ll_cas.ll_getRefValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_lemma)));
    }

    public void setLemma(Lemma v) {
        if (TokenAnnotation_Type.featOkTst && ((TokenAnnotation_Type) jcasType).casFeat_lemma == null)
            jcasType.jcas.throwFeatMissing("lemma", "uima.tt.TokenAnnotation");
        jcasType.ll_cas.ll_setRefValue(addr, ((TokenAnnotation_Type) jcasType).casFeatCode_lemma,
                jcasType.ll_cas.ll_getFSRef(v));
    }
}
