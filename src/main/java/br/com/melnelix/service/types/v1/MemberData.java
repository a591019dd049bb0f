/*
 * An empty serializable JAXB type named MemberData, with field access and no fields.
 */
package br.com.melnelix.service.types.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MemberData")
public class MemberData implements Serializable {
}
