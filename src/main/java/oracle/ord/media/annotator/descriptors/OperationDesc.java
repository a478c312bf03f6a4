package oracle.ord.media.annotator.descriptors;

/**
 * This class defines the descriptor of one operation of a parser, an
 * OperationDescriptor element inside a Parser descriptor file.
 * @see ParserDesc
 */
public class OperationDesc extends Descriptor
{
  /**
   * Constant for the root of the operation descriptor
   */
  public static final String ms_szOperationDescriptor = "OperationDescriptor";
  /**
   * Constant for the properties of the operation descriptor
   */
  public static final String ms_szOperationProperties = "OperationProperties";

  //* ---------------------------------------------------------------------------
  /**
   * Returns the OperationEnabled property, which must be true or false
   * @return <code>true</code> if the operation is enabled
   * @throws DescriptorException if the property is missing or invalid
   */
  public boolean isEnabled() throws DescriptorException
  {
    String szEnabled = getProperty("OperationEnabled");

    if ("true".equalsIgnoreCase(szEnabled))
      return true;
    if ("false".equalsIgnoreCase(szEnabled))
      return false;

    throw new DescriptorException("Invalid OperationEnabled <" + szEnabled +
                                  "> for operation <" + getProperty("OperationName") + ">");
  }

  protected String getDescriptorPath()
  {
    return "parsers";
  }

  protected String getDTDName()
  {
    return getDescriptorPath() + java.io.File.separator + ParserDesc.ms_szParserDescriptor + ".dtd";
  }

  protected String getRootElemName()
  {
    return ms_szOperationDescriptor;
  }

  protected String getPropertiesElemName()
  {
    return ms_szOperationProperties;
  }
}
