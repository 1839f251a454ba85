// Stand-in for the EKAP GuvenliMobilCihazBilgiServisi (https, Basic auth): every endpoint the app calls, over veri.json plus in-memory state.
package ekapstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static ekapstub.EkapSunucu.*;

class GuvenliServis extends EkapSunucu.Servis {
    private static final String INDIRILDI = "Bu ihale dokümanı imza yetkilisi olduğunuz gerçek/tüzel kişi adına daha önce m-imza kullanılarak indirildiğinden yeniden imzalı olarak indirilmesine izin verilmeyecektir.";
    private final Set<String> izlenen = new LinkedHashSet<>(), gonderilen = new HashSet<>();
    private final Map<String, String> cihazlar = new HashMap<>(), islemler = new HashMap<>();
    private final Map<String, JSONObject> bekleyen = new HashMap<>();
    private final List<JSONObject> indirmeler = liste("Indirmeler");
    private int sayac;

    GuvenliServis() throws Exception {
        for (JSONObject i : liste("Izlenenler")) izlenen.add(i.getString("Tc") + "|" + i.getString("IKN"));
    }

    synchronized Yanit cevap(HttpExchange ex, String[] s, String govde) throws Exception {
        JSONObject k = kullanici(ex.getRequestHeaders().getFirst("Authorization"));
        if (k == null) return metin(401, "Unauthorized");
        String tc = k.getString("Tc");
        List<String> orglar = liste2(k.getJSONArray("Organizasyonlar"));
        if (m(s, "*", "Login") || m(s, "*", "Organizasyonlar")) {
            if (!s[0].equals(tc)) return metin(401, "Unauthorized");
            if (s[1].equals("Login")) return json(new JSONObject().put("Ad", k.getString("Ad")).put("Soyad", k.getString("Soyad")));
            JSONArray a = new JSONArray();
            for (String id : orglar) {
                JSONObject o = bul(liste("Organizasyonlar"), "OrganizasyonID", id);
                a.put(new JSONObject().put("OrganizasyonID", id).put("OrganizasyonAdi", o.getString("OrganizasyonAdi")).put("Unvan", o.getString("Unvan")).put("OrganizasyonIDMD5", md5(id)));
            }
            return json(a);
        }
        JSONObject b = new JSONObject(govde);
        String org = orglar.contains(b.optString("OrganizasyonID")) ? b.getString("OrganizasyonID") : "";
        String ikn = b.optString("IknYili") + "/" + b.optString("IknSayi"), an = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", TR).format(new Date());
        JSONObject t = ihale(ikn);
        if (m(s, "IstekliBeyanVarMi")) {
            JSONObject o = bul(liste("Organizasyonlar"), "OrganizasyonID", org);
            boolean ok = o != null && o.getBoolean("IstekliBeyan");
            return json(bool(ok, o == null ? "Bu organizasyon adına işlem yapma yetkiniz bulunmamaktadır." : ok ? "İstekli beyanınız bulunmaktadır."
                    : "Seçtiğiniz organizasyon adına istekli beyanınız bulunmamaktadır. Beyanınızı EKAP üzerinden tamamlayınız.", "", 0));
        }
        if (m(s, "CihazKaydet")) {
            boolean ok = !b.optString("DeviceId").isEmpty();
            if (ok) cihazlar.put(b.getString("DeviceId"), tc);
            return json(bool(ok, ok ? "Cihaz kaydı yapıldı." : "Cihaz kimliği boş olamaz.", "", 0));
        }
        if (m(s, "CihazGuncelle", "*") || m(s, "CihazSil")) {
            String eski = s.length > 1 ? s[1] : b.optString("DeviceId");
            boolean ok = tc.equals(cihazlar.get(eski));
            if (ok) cihazlar.remove(eski);
            if (ok && s.length > 1) cihazlar.put(b.getString("DeviceId"), tc);
            return json(bool(ok, !ok ? "Cihaz kaydı bulunamadı." : s.length > 1 ? "Cihaz kaydı güncellendi." : "Cihaz kaydı silindi.", "", 0));
        }
        if (m(s, "Bildirimler", "*", "*") || m(s, "Bildirim", "*")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : liste("Bildirimler")) {
                if (!x.getString("Tc").equals(tc) || s.length == 2 && !x.getString("BildirimId").equals(s[1])) continue;
                String[] n = (x.getString("IKN") + "/").split("/");
                JSONObject o = bul(liste("Organizasyonlar"), "OrganizasyonID", x.getString("OrganizasyonID"));
                l.add(new JSONObject().put("BildirimId", x.getString("BildirimId")).put("BildirimKaynakTipi", x.getString("BildirimKaynakTipi")).put("OlusturmaTarihi", x.getString("OlusturmaTarihi"))
                        .put("IknYil", n.length > 1 ? n[0] : "").put("IknSayi", n.length > 1 ? n[1] : "").put("Organizasyon", o == null ? "" : o.getString("OrganizasyonAdi")).put("Icerik", x.getString("Icerik")));
            }
            if (s.length == 2) return l.isEmpty() ? YOK : json(l.get(0));
            return json(sayfa(l, Integer.parseInt(s[2]), Integer.parseInt(s[1])));
        }
        if (m(s, "Takvim") || m(s, "Takvim", "OzelDuyurular")) {
            JSONArray a = new JSONArray();
            int tip = s.length == 1 ? 1 : 2;
            for (JSONObject d : liste("Duyurular"))
                if (d.getInt("Tip") == tip && (tip == 1 || d.getString("OrganizasyonID").equals(org)))
                    a.put(ajanda(d.getString("Tarih"), tip, d.getString("Baslik"), d.getString("Icerik")));
            return json(a);
        }
        if (m(s, "Takvim", "IzlenenIhaleler")) {
            JSONArray a = new JSONArray();
            for (String w : izlenen) {
                JSONObject i = w.startsWith(tc + "|") ? ihale(w.substring(tc.length() + 1)) : null;
                if (i != null) a.put(ajanda(new SimpleDateFormat("yyyy-MM-dd HH:mm", TR).format(tarih(i.getString("IhaleTarihi"))), 3, i.getString("IKN") + " " + i.getString("IhaleAdi"),
                        "<p>" + i.getString("IdareAdi") + "</p><p>" + i.getString("IhaleYer") + "</p><p>" + i.getString("IhaleKapsamTurUsul") + "</p>"));
            }
            return json(a);
        }
        if (m(s, "IzlenenIhaleKontrol") || m(s, "EkleIzlenenIhalere") || m(s, "SilIzlenenIhalerden")) {
            String w = tc + "|" + ikn;
            if (t == null || !gecmedi(t)) return json(bool(false, "IHALE_YOK", "", 0));
            if (s[0].equals("IzlenenIhaleKontrol"))
                return json(bool(izlenen.contains(w), izlenen.contains(w) ? "İhale ajandanızda bulunmaktadır." : "İhale ajandanızda bulunmamaktadır.", "", 0));
            if (s[0].equals("EkleIzlenenIhalere"))
                return json(izlenen.add(w) ? bool(true, "Ajandaya başarı ile eklendi.", "", 0) : bool(false, "İhale zaten ajandanızda bulunmaktadır.", "", 0));
            return json(izlenen.remove(w) ? bool(true, "Ajadadan başarı ile Silindi.", "", 0) : bool(false, "İhale ajandanızda bulunmamaktadır.", "", 0));
        }
        if (m(s, "RSSFeeds")) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < 4; i++) a.put(new JSONObject().put("Link", adres + "rss/" + i));
            return json(a);
        }
        if (m(s, "EKAPTakvim")) return json(adres + "EkapTakvim.ics");
        if (m(s, "Tebligatlar", "*") || m(s, "Tebligat", "*") || m(s, "Tebligat", "IKN", "*", "*")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : liste("Tebligatlar"))
                if (x.getString("OrganizasyonID").equals(org) && (s[0].equals("Tebligatlar") || s.length == 2 && x.getString("Id").equals(s[1])
                        || s.length == 4 && x.getString("IKN").equals(s[2] + "/" + s[3]))) l.add(tebligat(x));
            if (s[0].equals("Tebligatlar")) {
                int boyut = veri.getInt("TebligatSayfaBoyutu");
                return json(new JSONObject().put("TebligatSonucListesi", sayfa(l, boyut, Integer.parseInt(s[1]) - 1)).put("toplamKayit", l.size()));
            }
            return s.length == 4 ? json(new JSONArray(l)) : l.isEmpty() ? YOK : json(l.get(0));
        }
        if (m(s, "IhaleTarihiGecmemisIhaleler")) {
            JSONArray a = new JSONArray();
            for (JSONObject x : indirmeler) {
                JSONObject i = ihale(x.getString("IKN"));
                if (x.getString("OrganizasyonID").equals(org) && gecmedi(i))
                    a.put(kopya(i, "IKN", "IhaleAdi", "IdareAdi", "IhaleTarihi").put("IhaleTipi", i.getString("IhaleTipi")).put("DosyaId", x.getString("DosyaId")));
            }
            return json(a);
        }
        if (m(s, "DokumanIndirmeDetay", "*")) {
            JSONObject r = null;
            for (JSONObject x : indirmeler)
                if (x.getString("OrganizasyonID").equals(org) && (s[1].equals("IKN") ? x.getString("IKN").equals(ikn) : x.getString("DosyaId").equals(b.optString("DosyaId")))) r = x;
            if (r == null)
                return json(new JSONObject().put("SertifikaSahibi", "").put("SertifikaKimlikNo", "").put("ImzalamaZamani", "").put("Sonuc", bool(false, "Doküman indirme kaydı bulunamadı.", "", 0)));
            String icerik = tutanak(ihale(r.getString("IKN")), org, r.getString("SertifikaSahibi") + " (" + r.getString("SertifikaKimlikNo") + ")", r.getString("ImzalamaZamani"));
            return json(kopya(r, "SertifikaSahibi", "SertifikaKimlikNo", "ImzalamaZamani").put("Tutanak", new JSONObject().put("Content", icerik).put("DosyaId", r.getString("DosyaId")))
                    .put("Sonuc", bool(true, "", "", 0)));
        }
        if (m(s, "IhaleDurum")) {
            if (t == null) return json(bool(false, "İhale bulunamadı.", "", 0));
            String mesaj = org.isEmpty() ? "İmza yetkilisi olmadığınız için bu ihaleye ait dokümanı e-imza ya da m-imza ile indiremezsiniz!"
                    : t.getString("Imza").equals("-") ? "Söz konusu ihale dokümanı, e-imza ya da m-imza ile indirilemez!" : indirildi(ikn, org) ? INDIRILDI
                    : metinler.get(t.getString("Imza").equals("EM") ? "msj_MimzaliEimzaliIndirilebilir" : "msj_mimzaliiIndirilebilir");
            return json(bool(!org.isEmpty() && !t.getString("Imza").equals("-"), mesaj, paketAdi(t, org) + ".zip",
                    t.optBoolean("YuzMBUstu") || paket(t, null).length > 100L * 1024 * 1024 ? 1 : 0));
        }
        if (m(s, "KayitliCepTelefonu")) return json(bool(!k.getString("CepTel").isEmpty(), k.getString("CepTel"), "", 0));
        if (m(s, "MobilImzaIhaleArama")) return json(t == null ? new JSONArray() : new JSONArray().put(ihaleBilgisi(t)));
        if (m(s, "KaydetIhaleDokumaniMImzasiz", "Stream"))
            return t == null ? metin(404, "İhale bulunamadı.") : org.isEmpty() ? metin(403, "Bu organizasyon adına işlem yapma yetkiniz bulunmamaktadır.") : paketZip(t, org, null);
        if (m(s, "ImzalanacakDosyaV2")) {
            if (t == null || org.isEmpty() || t.getString("Imza").equals("-") || indirildi(ikn, org)) return json(new JSONObject().put("Content", "").put("DosyaId", ""));
            String id = String.valueOf(80000 + ++sayac), icerik = tutanak(t, org, k.getString("Ad") + " " + k.getString("Soyad") + " (" + tc + "), " + b.optString("CepTel"), an);
            bekleyen.put(id, new JSONObject().put("IKN", ikn).put("Content", icerik));
            return json(new JSONObject().put("Content", icerik).put("DosyaId", id));
        }
        if (m(s, "ImzalaV2")) {
            JSONObject d = bekleyen.get(b.optString("DosyaId"));
            String hata = !b.optString("GsmOperator").matches("[123]") ? "Operatör adı seçmeniz gerekmektedir!" : b.optString("CepTel").isEmpty() ? "Cep telefon bilgisini girmeniz gerekmektedir!"
                    : b.optString("DosyaId").isEmpty() || b.optString("IknSayi").isEmpty() ? "Hatalı Parametre" : t == null ? "İhale dökümanı yok"
                    : d == null || !d.getString("IKN").equals(ikn) ? "Dosya bulunamadı" : !d.getString("Content").equals(b.optString("ImzalanacakIcerik")) ? "Parmak izi hesaplanamıyor!" : null;
            if (hata != null) return json(new JSONObject().put("Value", hata).put("TransId", ""));
            StringBuilder p = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(d.getString("Content").getBytes(StandardCharsets.UTF_8))) p.append(String.format("%02X", x));
            String trans = UUID.randomUUID().toString();
            islemler.put(trans, b.getString("DosyaId"));
            return json(new JSONObject().put("Value", p.substring(0, 4) + " " + p.substring(4, 8)).put("TransId", trans));
        }
        if (m(s, "ImzalaTamalaVeKaydetIhaleDokumaniMImzaliV2", "Stream")) {
            String dosyaId = islemler.remove(b.optString("TransId"));
            if (dosyaId == null || !dosyaId.equals(b.optString("DosyaId")) || org.isEmpty()) return metin(400, "İmzalama işlemi bulunamadı.");
            bekleyen.remove(dosyaId);
            JSONObject r = new JSONObject().put("DosyaId", dosyaId).put("IKN", ikn).put("OrganizasyonID", org).put("SertifikaSahibi", (k.getString("Ad") + " " + k.getString("Soyad")).toUpperCase(TR))
                    .put("SertifikaKimlikNo", tc).put("ImzalamaZamani", an);
            indirmeler.add(r);
            return b.optBoolean("Imzali") ? paketZip(t, org, r) : metin(200, "İmzalama işlemi tamamlandı.");
        }
        if (m(s, "TeklifAnahtarGonder", "*", "*")) {
            JSONObject r = null;
            for (JSONObject x : liste("TeklifAnahtarlari"))
                if (x.getString("IKN").equals(ikn) && x.getString("IstekliTip").equals(s[1]) && x.getString("OrganizasyonID").equals(s[2]) && orglar.contains(s[2])) r = x;
            String mesaj = r == null ? "Bu ihale için kayıtlı teklif anahtarınız bulunmamaktadır." : !r.getString("Anahtar").equals(b.optString("DosyaId")) ? "Teklif anahtarı hatalı."
                    : tarih(r.getString("SonGonderimTarihi")).before(bugun()) ? "Teklif anahtarı gönderim süresi dolmuştur."
                    : !gonderilen.add(ikn + "|" + s[1] + "|" + s[2]) ? "Teklif anahtarı daha önce gönderilmiştir." : null;
            return json(bool(mesaj == null, mesaj == null ? "Teklif anahtarı başarı ile gönderilmiştir." : mesaj, "", 0));
        }
        return YOK;
    }

    private static JSONObject kullanici(String baslik) throws Exception {
        if (baslik == null || !baslik.startsWith("Basic ")) return null;
        String[] ks = new String(Base64.getMimeDecoder().decode(baslik.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JSONObject k = bul(liste("Kullanicilar"), "Tc", ks[0]);
        return k != null && ks.length == 2 && k.getString("Sifre").equals(ks[1]) ? k : null;
    }

    private boolean indirildi(String ikn, String org) throws Exception {
        for (JSONObject x : indirmeler) if (x.getString("IKN").equals(ikn) && x.getString("OrganizasyonID").equals(org)) return true;
        return false;
    }

    /** The minutes of a tender-document download (the text that is signed with m-imza). */
    private static String tutanak(JSONObject t, String org, String imzalayan, String zaman) throws Exception {
        return "<html><body><h3>İhale Dokümanı İndirme Tutanağı</h3><p>İKN: " + t.getString("IKN") + "</p><p>İhale: " + t.getString("IhaleAdi") + "</p><p>İdare: " + t.getString("IdareAdi")
                + "</p><p>Organizasyon: " + bul(liste("Organizasyonlar"), "OrganizasyonID", org).getString("OrganizasyonAdi") + "</p><p>İmzalayan: " + imzalayan + "</p><p>Tarih: " + zaman + "</p></body></html>";
    }

    private static JSONObject ajanda(String tarih, int tip, String baslik, String icerik) throws Exception {
        return new JSONObject().put("BaslangicTarihi", tarih).put("AjandaTipi", tip).put("Baslik", baslik).put("UzunIcerik", icerik);
    }

    private static JSONObject tebligat(JSONObject x) throws Exception {
        JSONObject i = ihale(x.getString("IKN"));
        JSONObject o = new JSONObject().put("TebligatContent", "<html><body><h3>" + x.getString("TebligatTuru") + "</h3><p>İKN: " + x.getString("IKN") + " " + i.getString("IhaleAdi")
                + "</p><p>İdare: " + i.getString("IdareAdi") + "</p><p>" + x.getString("Metin") + "</p><p>Tebliğ tarihi: " + x.getString("TebligatTarihi") + "</p></body></html>");
        for (String a : new String[]{"Id", "IKN", "IdareAdi", "TebligatTuru", "TebligatTarihi", "Status", "OnayTarihi"}) o.put(a, a.equals("IdareAdi") ? i.get(a) : x.get(a));
        return o;
    }

    private static String paketAdi(JSONObject t, String org) throws Exception {
        return "EKAP_Ihale_Dokumani_" + org + "_" + t.getInt("IhaleTipi") + "_" + t.getString("IKN").replace("/", "_");
    }

    /** The package as it is downloaded: a zip that holds its PDF under the package's name. */
    private static Yanit paketZip(JSONObject t, String org, JSONObject r) throws Exception {
        return dosya("application/zip", zip(paketAdi(t, org) + ".pdf", paket(t, r)));
    }

    /** The tender document package; r (a download record) adds the m-imza page. */
    private static byte[] paket(JSONObject t, JSONObject r) throws Exception {
        List<String> l = new ArrayList<>();
        l.add(t.getString("IdareAdi") + " - " + t.getString("IhaleKapsamTurUsul"));
        for (JSONObject d : liste(t.getJSONArray("Dokumanlar"))) l.add(d.getString("Aciklama") + " (" + d.getString("Tarih") + ")");
        for (JSONObject d : liste(t.getJSONArray("TeknikSartnameler"))) l.add(d.getString("Ad"));
        if (r != null) l.add("M-imza ile indirilmiştir: " + r.getString("SertifikaSahibi") + " (" + r.getString("SertifikaKimlikNo") + "), " + r.getString("ImzalamaZamani"));
        return pdf(t.getString("IKN") + " " + t.getString("IhaleAdi") + " - İhale Dokümanı", l.toArray(new String[0]));
    }
}
