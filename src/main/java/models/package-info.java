/**
 * Messages are read into these classes by their fields, each element named after its field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package models;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
