package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 FileTypeAtom
 */
public class Mp4FtypAtom extends Mp4Atom
{
    /**
     * Major brand
     */
    private FourCC m_fccMajorBrand;

    /**
     * Final constructor
     * @param fccAtom the atom name
     * @param lAtomSize size of the atom
     * @param iHdrSize the header size
     * @param atomParser the parser of this atom
     */
    public Mp4FtypAtom(FourCC fccAtom,
                      long lAtomSize,
                      int iHdrSize,
                      Mp4Parser atomParser)
    {

        super(fccAtom, lAtomSize, iHdrSize, atomParser);
    }

    /**
     * Parse Mp4FtypAtom
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        // start Block
        dataStream.startBlock(m_lSizeLeft);
        // get m_fccMajorBrand
        m_fccMajorBrand = dataStream.readFourCC();
        // Only the major brand is read; minor version and compatible brands are not parsed.
        dataStream.endBlock(m_fccAtom);

        return m_lAtomSize; // return the atom size
    }

    /**
     * Saves content of the atom into suplied annotation
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        // parseAtom must run first; m_fccMajorBrand is null until then.
        annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT", 
                                m_fccMajorBrand.toString() + " File Format");
        
        // The first three characters, upper-cased: "isom" gives "ISO", "3gp4" gives "3GP". A brand
        // string shorter than three characters would throw.
        annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE",
                                (m_fccMajorBrand.toString()).
                                    substring(0, 3).toUpperCase());
    }

    /**
     * Prints logs
     */
    public void print()
    {
        super.print();
        print("\t Major brand: \t\t" + m_fccMajorBrand + "\n");
    }
}
