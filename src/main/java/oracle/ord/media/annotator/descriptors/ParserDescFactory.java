package oracle.ord.media.annotator.descriptors;

import java.io.InputStream;
import java.net.URL;

/**
 * This class is the DescriptorFactory for Parser descriptors.
 * @see ParserDesc
 */
public class ParserDescFactory extends DescriptorFactory
{
  protected String getDirectoryName()
  {
    return "parsers";
  }

  protected Descriptor newDescriptor(URL url) throws DescriptorException
  {
    return new ParserDesc(url);
  }

  protected Descriptor newDescriptor(InputStream in) throws DescriptorException
  {
    return new ParserDesc(in);
  }
}
