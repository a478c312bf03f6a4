package oracle.ord.media.annotator.descriptors;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * This class is the DescriptorFactory for Annotation descriptors. An annotation
 * inherits from the descriptor named by its <code>Parent</code> property: the
 * parent and its ancestors become its ancestors (by name), and the parent's
 * attribute descriptors are added to its own, its own definitions winning.
 * @see AnnotationDesc
 */
public class AnnotationDescFactory extends DescriptorFactory
{
  protected String getDirectoryName()
  {
    return "annotations";
  }

  protected Descriptor newDescriptor(URL url) throws DescriptorException
  {
    return inherit(new AnnotationDesc(url));
  }

  protected Descriptor newDescriptor(InputStream in) throws DescriptorException
  {
    return inherit(new AnnotationDesc(in));
  }

  private AnnotationDesc inherit(AnnotationDesc desc) throws DescriptorException
  {
    String szParent = desc.getProperty("Parent");

    if (szParent != null)
    {
      AnnotationDesc parent = (AnnotationDesc) getDescriptor(szParent);

      desc.addAncestor(szParent);
      desc.addAncestors(parent.getAncestors());

      for (Enumeration e = parent.getSuppAttributes(); e.hasMoreElements();)
      {
        String szAttrName = (String) e.nextElement();
        desc.addAttributeDesc(szAttrName, parent.getAttributeDesc(szAttrName));
      }
    }
    return desc;
  }
}
