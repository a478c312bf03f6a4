package oracle.ord.media.annotator.descriptors;

/**
 * This class defines the descriptor of one attribute of an annotation, an
 * AttributeDescriptor element inside an Annotation descriptor file.
 * @see AnnotationDesc
 */
public class AttributeDesc extends Descriptor
{
  /**
   * Constant for the root of the attribute descriptor
   */
  public static final String ms_szAttributeDescriptor = "AttributeDescriptor";
  /**
   * Constant for the properties of the attribute descriptor
   */
  public static final String ms_szAttributeProperties = "AttributeProperties";

  protected String getDescriptorPath()
  {
    return "annotations";
  }

  protected String getDTDName()
  {
    return getDescriptorPath() + java.io.File.separator + AnnotationDesc.ms_szAnnotationDescriptor + ".dtd";
  }

  protected String getRootElemName()
  {
    return ms_szAttributeDescriptor;
  }

  protected String getPropertiesElemName()
  {
    return ms_szAttributeProperties;
  }
}
