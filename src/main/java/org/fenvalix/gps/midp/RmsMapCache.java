/*
 * Caches downloaded tiles in a MIDP record store named at construction, so the tiles last between
 * runs. fetch downloads through the parent class and appends a record, and get scans those records
 * for a tile's name. Each record holds the name, written with writeUTF, followed by the raw image
 * bytes.
 */
package org.fenvalix.gps.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.fenvalix.gps.CoordinateMapper;
import org.fenvalix.gps.Tile;
import org.fenvalix.gps.Util;

class RmsMapCache extends NoMapCache {

	private String rsName;

	public RmsMapCache(String rsName, CoordinateMapper coordinateMapper) {
        super(coordinateMapper);
		this.rsName = rsName;
	}

	public byte[] get(Tile t) throws IOException {
		String mapName = Util.getMapName(t);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rsName, true);
			// There is no filter or ordering, so every record is read in turn until a name
			// matches, and lookup time grows with the size of the store.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				String name = dis.readUTF();
				if (name.equals(mapName)) {
					// What remains after the name is the image. With a three-character ASCII name,
					// the first five bytes are the length prefix and the name, and the rest is
					// returned.
					int len = dis.available();
					byte[] tilePngImage = new byte[len];
					dis.read(tilePngImage);
					dis.close();
					bais.close();
					System.out.println("found " + mapName);
					return tilePngImage;
				}
				dis.close();
				bais.close();
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
        } finally {
			try {
                if (rs!=null) rs.closeRecordStore();
            } catch (RecordStoreException e) {
                // ignore
            }
		}
		return null;
	}

	public byte[] fetch(Tile t) throws IOException {
		byte[] tilePngImage = super.fetch(t);

        if (tilePngImage!=null) {
            String mapName = Util.getMapName(t);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(mapName);
            dos.write(tilePngImage, 0, tilePngImage.length);
            dos.close();
            byte[] data = baos.toByteArray();
            baos.close();
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(rsName, true);
                // Each successful fetch adds a new record without checking for an existing one,
                // and get returns the first match it enumerates.
                rs.addRecord(data, 0, data.length);
                System.out.println("added " + mapName);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } finally {
                try {
                    if (rs!=null) rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    // ignore
                }
            }
        }
		return tilePngImage;
	}
}
