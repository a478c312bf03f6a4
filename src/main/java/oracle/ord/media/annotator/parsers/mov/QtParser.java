package oracle.ord.media.annotator.parsers.mov;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

/**
 * Quick Time parser creates a hierarchy of Atoms that correspond to
 * the structure of a movie file.
 */
public class QtParser extends Parser
{
    private          Vector  m_vctAtoms;
    private          Vector  m_vctStbls;
    private          Vector  m_vctSerqt;
    private          long    m_lBytesRead;
    private          boolean m_bFoundMoov;
    private          Status  m_stts;
    private          mdatAtom m_mdatAtom;
    
    private SampleAnnsInTracks m_textSampleAnnsInTracks = null;

    
    /**
     * Constructor
     */
    public QtParser()
    {
       m_vctAtoms     = new Vector();
       m_vctStbls     = new Vector();
       m_vctSerqt     = new Vector();
       m_textSampleAnnsInTracks = null;
       
       m_lBytesRead   = 0;
       m_bFoundMoov   = false;
       m_mdatAtom = null;
       
       m_stts         = Status.getStatus();
    }

    /**
      * Parse the input stream.
      * It should read one atom at a time, filling up the list
      * appropriately
      * 
      * @exception ParserException
      */
    public void parse () throws ParserException
    {
        do
        {
            try
            {
                m_madisResource.mark (1);
                m_madisResource.readByte ();
                m_madisResource.reset ();
            }

            /* catch the EOF Exception seperately since
             * when we run out of bytes, we want to
             * voluntarily quit parsing
             */
            catch (EOFException eE)
            {
                break;
            }
            catch (IOException ioE)
            {
                throw new ParserException ("Cannot read from the input stream", ioE);
            }

            Atom a = null;
            
            try
            {
                a = Atom.CreateOuterAtom (m_madisResource, this);
                m_lBytesRead += a.ParseAtom (m_madisResource);                  
            }

            // One of atoms requested parsing interruption !!!
            catch (ParsingSuspended ipE)
            {
                break;
            }
            catch (IOException ioE)
            {
                m_sStatus.ReportError ((short) 1, ioE);
                throw new ParserException ("ParseAtom failed");
            }
	
            m_vctAtoms.addElement (a);                  
        }
        while (true);

        saveToAnnotation();
        Print(); // debug
    }

    public void saveToAnnotation ()
    {
       Enumeration enumAtoms = m_vctAtoms.elements ();
       while (enumAtoms.hasMoreElements ())
       {
		   Atom atom = (Atom) enumAtoms.nextElement ();
		   atom.setAnnotationFactory (m_annFactory);
           atom.SaveIntoAnnotation (m_annInst);
       }	   
    }

    public boolean isExtractable (Annotation ann)
    {
        if (!ann.getName ().equals ("TextAnn"))
        {
            return false;
        }
        Integer trackId = (Integer) ann.getAttribute ("MEDIA_TRACK_ID");
        if (trackId == null)
        {
            return false;
        }
        // if we already tried the extraction once
        if (areSamplesExtractedFromMdat() &&
            m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved (trackId))
        {
               return false;
        }
        try
        {
            return m_pd.isEnabledAndExecutable("ExtractTextTrack");
        }
        catch (DescriptorException dE)
        {
            return false;
        }
    }
    
    public void extractSamples() throws ParserException
    {
        OperationDesc od = m_pd.getOperationDesc("ExtractTextTrack");
        boolean bEnabled;
        try
        {
            bEnabled = od.isEnabled ();
        }
        catch (DescriptorException dE)
        {
            throw new ParserException("Cannot check operation status",dE);
        }
        if (bEnabled)
        {
            if (! m_annInst.getDescriptor ().getProperty("Name").equals("TextAnn"))
            {
                throw new ParserException ("QtParser can only extract from text tracks");
            }
            
            if (! areSamplesExtractedFromMdat())
            {
                extractSamplesFromMdat();
            }


            Integer trackId = (Integer) m_annInst.getAttribute ("MEDIA_TRACK_ID");
            Vector v = m_textSampleAnnsInTracks.remove(trackId);
            if (v != null)
            {
                for (Enumeration e = v.elements(); e.hasMoreElements(); )
                {
                    m_annInst.addSubAnnotation ((Annotation) e.nextElement());
                }
            }
            // the samples of a track can be removed only once
            else if (m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved(trackId))
            {
               throw new ParserException("QtParser can't extract from the same track twice");
            }
        }
    }

    private void extractSamplesFromMdat() throws ParserException
    {
        // collect the sample extraction requests
        initSampleExtractionRequests();
        try
        {
            m_mdatAtom.setAnnotationFactory (m_annFactory);
            m_mdatAtom.ParseAtom (m_madisResource);  // throws IOException
        }
        catch (IOException ioE)
        {
            throw new ParserException("Error while parsing mdat");
        }
    }
    
    
    private void initSampleExtractionRequests ()
    {
       Enumeration enumStbls = m_vctStbls.elements();
       while (enumStbls.hasMoreElements())
       {
          stblAtom stbl =  (stblAtom) enumStbls.nextElement();
          stbl.setAnnotationFactory(m_annFactory);
          // all samples within a track have same timeScale
          int timeScale = stbl.getTimeScale();
          Integer trackID = new Integer(stbl.getTrackID()); 

          // media type 'text'
          if(stbl.hasMediaType (1952807028) )
          {
             stscAtom stscA = stbl.GetstscAtom();
             stcoAtom stcoA = stbl.GetstcoAtom();
             stszAtom stszA = stbl.GetstszAtom();
             sttsAtom sttsA = stbl.GetsttsAtom();

             /*
             ** Each entry in stco table is
             ** the offset of a chunk, indexed by chunk_id - 1.
             */


             /*
             ** Each entry in stsc table is a
             ** <entry> <sample_id>   <chunk_id>
             ** Entry identfies the first_chunk_id <chunk_id>
             ** which have <sample_id> samples per chunk.
             */

             /*
             ** The stsz atom gives
             ** the size of the nth sample
             */

             int iCurrentSamplePos = 1;
             Enumeration eStsc = stscA.GetSampleToChunkTable().elements();

             // there must be at least one sample to chunk entry
             stscAtom.SampleToChunkEntry currEntry =
             (stscAtom.SampleToChunkEntry) eStsc.nextElement();
             stscAtom.SampleToChunkEntry nextEntry = null;

             Vector vChunkOffsets = stcoA.GetChunkOffsetTable();

             do
             {
                int nNextEntryFirstChunk;
                int nCurrentFirstChunk = currEntry.GetFirstChunk();
                if(eStsc.hasMoreElements())
                {
                   nextEntry = (stscAtom.SampleToChunkEntry) eStsc.nextElement();
                   nNextEntryFirstChunk = nextEntry.GetFirstChunk();
                }
                else
                {
                    // last chunk of the last block
                    nNextEntryFirstChunk = vChunkOffsets.size()+1;
                }
                int nChunksInBlock = nNextEntryFirstChunk - nCurrentFirstChunk;

                int nSamplesPerChunk = currEntry.GetSamplesPerChunk();
                for(int iChunkCurrIndex=0; iChunkCurrIndex < nChunksInBlock ; iChunkCurrIndex++ )
                {
                   // The offsets are absolute in a file (not relative to mdat)
                   int nChunkCurrentOffset;
                   nChunkCurrentOffset = ((Integer)vChunkOffsets.elementAt (nCurrentFirstChunk + iChunkCurrIndex-1)).intValue ();
                   
                   for(int iSCurrIndex=0; iSCurrIndex < nSamplesPerChunk ; iSCurrIndex++ )
                   {
                       int nSampleSize = stszA.GetSampleSizeFromNumber (iSCurrIndex+iCurrentSamplePos);

                       int nSampleStartTime = sttsA.GetSampleStartTime(iSCurrIndex+iCurrentSamplePos);
                       int nSampleDurationTime = sttsA.GetSampleDuration(iSCurrIndex+iCurrentSamplePos);
                       
                       //
                       // Collect all data about samples (and chunks)
                       // to extract them later
                       //
                       
                       SampleExtractionRequest request = new SampleExtractionRequest
                                   (nSampleStartTime, nSampleDurationTime, nChunkCurrentOffset, nSampleSize, timeScale, trackID);

                       // keep the requests sorted while they are added
                       SampleExtractionRequest.AddSortedRequest(m_vctSerqt, request);
                   } // for each sample in the chunk

                   iCurrentSamplePos += nSamplesPerChunk;
                }

                // iterate the "first chunk"; stop after the last block
                currEntry = nextEntry;
                nextEntry = null;
             }while(currEntry != null);
          } // if text
       } // for each trak
       
    }
     
    /**
     * Print Atoms by using the Print() function of each Atom
     * 
     */
    public void Print()
    {
        Enumeration enumAtoms = m_vctAtoms.elements ();
        while (enumAtoms.hasMoreElements ())
        {
            ((Atom) enumAtoms.nextElement ()).Print ();
        }
    }

    /**
     * getStbls
     * @return  Stbls
     */
    public Vector getStbls()
    {
        return m_vctStbls;
    }

    public Vector getSerqt()
    {
        return m_vctSerqt;
    }


    public void setBMoovFound()
    {
        m_bFoundMoov = true;
    }

    public boolean getBMoovFound()
    {
        return m_bFoundMoov;
    }

    public long getBytesRead()
    {
        return m_lBytesRead;
    }

    public static class ParsingSuspended extends IOException
    {
       public ParsingSuspended ()
       {
           super ();
       }
       
        public ParsingSuspended (String reason)
        {
            super ("Parsing Suspended: " + reason);
        }
    }
    
    public void setMdat(mdatAtom mdatAtm)
    {
       m_mdatAtom = mdatAtm;
    }
    
    private boolean areSamplesExtractedFromMdat()
    {
      return m_textSampleAnnsInTracks != null;
    }
    
    void setTextSamplesForAllTrakcs(SampleAnnsInTracks textSamplesForAllTrakcs)
    {
      m_textSampleAnnsInTracks = textSamplesForAllTrakcs;
    }

    /* Decodes the bytes with the character encoding
       of the input stream.
    */
    String createStringWithStreamEncoding(byte bytes[])
    {
           return m_madisResource.createStringWithStreamEncoding(bytes);
    }
    
    static class SampleAnnsInTracks
    {
      
      private Hashtable m_htSampleAnnsInTracks = new Hashtable();

      private Vector m_vctTracksRemoved = new Vector();

      boolean isSampleAnnsOfTrackRemoved(Integer trackId)
      {
        return m_vctTracksRemoved.contains(trackId);
      }

      /**
       * Get sub annotations (samples) of given track.
       * Once removed then calls to 'isExtractable'
       * would return false
       * (Because all samples of given track were already extracted and inserted)
       *
       * */
      public Vector remove(Integer trackId)
      {
        Vector v = (Vector) m_htSampleAnnsInTracks.remove(trackId);
        if (v != null)
        {
            m_vctTracksRemoved.addElement(trackId);
        }
        return v;
      }

      public void put( Integer trackId, Annotation textSampleAnn)
      {
        Vector v =
          (Vector) m_htSampleAnnsInTracks.get(trackId);
        if (v == null)
        {
          v = new Vector();
          m_htSampleAnnsInTracks.put(trackId,v);
        }
        v.addElement( textSampleAnn );
      }
    }
    
}
