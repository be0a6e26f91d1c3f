package com.ibm.smarts.common.provider.rest;

import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlType;

/**
 * Specialized JaxbAnnotationIntrospector that handles the case where property ordering is specified
 *  for a JAXB-annotated subclass but not the base class, so that the inherited properties are
 *  correctly prepended.
 * 
 */
public class ModuleJaxbAnnotationIntrospector extends JaxbAnnotationIntrospector {

    private static final long serialVersionUID = -3583495176279521316L;
    
    private static final String [] EMPTY_ARRAY = new String[0];

    public ModuleJaxbAnnotationIntrospector(TypeFactory typeFactory) {
        super(typeFactory);
    }

    /* (non-Javadoc)
     * @see com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector#findSerializationPropertyOrder(com.fasterxml.jackson.databind.introspect.AnnotatedClass)
     */
    @Override
    public String[] findSerializationPropertyOrder(AnnotatedClass ac) {
        // One propOrder array per class, collected from the subclass upward.
        ArrayList<String[]> allPropOrder = new ArrayList<String[]>();
        int sz = 0;
        
        // first consider this annotated class
        String[] propOder = super.findSerializationPropertyOrder(ac);
        if (propOder != null && propOder.length > 0) {
            allPropOrder.add(propOder);
            sz += propOder.length;
        }
        
        // now get the next annotated super class
        AnnotatedElement annType = ac.getAnnotated();
        if (annType instanceof Class) {
            Class<?> memberClass = (Class<?>) annType;
            Class<?> superclass = memberClass.getSuperclass();
            // Walks every superclass up to Object, skipping those without XmlType or with an empty
            // propOrder.
            while (superclass != null && superclass != Object.class) {
                XmlType type = superclass.getAnnotation(XmlType.class);
                if (type != null) {
                    // found another
                    propOder = type.propOrder();
                    if (propOder != null && propOder.length > 0) {
                        allPropOrder.add(propOder);
                        sz += propOder.length;
                    }
                   
                }
                superclass = superclass.getSuperclass();
            }
            // Nothing found anywhere returns an empty array rather than null.
            if (sz == 0) {
                return EMPTY_ARRAY;
            }
            String[] rtArray = new String[sz];
            int st = 0;
            // now copy from last to first, so superclass properties come first
            for (int  i = allPropOrder.size() - 1; i >= 0; i--) {
                String [] src = allPropOrder.get(i);
                System.arraycopy(src, 0, rtArray, st, src.length);
                st += src.length;
            }
            return rtArray;
            
        }
        // Only class-backed annotated types are handled.
        throw new IllegalStateException(
                "Unsupported annotated member: " + ac.getClass().getName());
    }

}
