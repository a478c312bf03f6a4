package oracle.ord.media.annotator.types;

/**
 * Base of the attribute value types of this package. Each subclass renders itself with toString()
 * and declares its own public static valueOf(String) that parses that text back.
 */
public abstract class AttributeType
{
}
