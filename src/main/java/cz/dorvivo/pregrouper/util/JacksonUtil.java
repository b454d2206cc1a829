/*
 * Lazily builds a single shared XmlMapper on first request and returns the same instance
 * afterwards. Building it involves several steps: the builder disables list wrappers and enables
 * indented output and the XML declaration. Next, a StAX output property is set. Finally, Jackson
 * and JAXB annotation handling are combined, property names are matched case-insensitively and
 * empty values are left out of the output.
 */
package cz.dorvivo.pregrouper.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.util.function.Function;

public class JacksonUtil {
    private static XmlMapper mapper;

    public static XmlMapper mapper() {
        if (mapper == null) {
            // The first introspector in the pair takes precedence, so Jackson annotations win and
            // JAXB annotations are consulted only where no Jackson annotation applies.
            mapper = createMapper(srcMapper -> AnnotationIntrospector.pair(
                    new JacksonAnnotationIntrospector(),
                    new JaxbAnnotationIntrospector(srcMapper.getTypeFactory())
            ));
        }
        return mapper;
    }

    private static XmlMapper createMapper(Function<XmlMapper, AnnotationIntrospector> getIntrospector) {
        XmlMapper mapper = XmlMapper.builder()
                .defaultUseWrapper(false) //put lists without enclosing tags
                .enable(SerializationFeature.INDENT_OUTPUT)
                .enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION)
                .build();

        mapper.getFactory().getXMLOutputFactory().setProperty("org.codehaus.stax2.automaticNsPrefix", "");

        // The introspector is created through the function after the mapper exists, because the
        // JAXB introspector needs that mapper's type factory.
        mapper.setAnnotationIntrospector(getIntrospector.apply(mapper));

        // enforce case insensitive deserialization of xml properties
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        // Prevent null xml elements
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        return mapper;
    }

}
