// Stand-in for the host platform's module analytics model: the JAXB factory of the package, which
// lets JAXBContext.newInstance(package name) find the package's classes.
package com.ibm.bi.platform.moser.common.generated.analytics;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Analytics createAnalytics() {
        return new Analytics();
    }
}
